package com.hpplay.sdk.source.mirror;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.mirror.display.ScreenCastDisplayListener;

/**
 * One mirror session's settings, taken from the player info the app set: what the receiver is
 * asked for, and how frames are made.
 */
public class MirrorConfig {
    /** Connect and answer timeout of the receiver's connections, in ms. */
    public static int connectTimeout = 5000;
    /**
     * Frames a second. The stream waits 1000 / 10 = 100 ms a frame, and receivers are told this
     * rate.
     */
    public static final int FRAME_RATE = 10;
    /** Option: a view of the app's activity that the mirror's display shows (the expansion screen). */
    public static final int EXPANSION_SCREEN = 1048832;
    public DisplayManager displayManager;
    public final int screenWidth;
    public final int screenHeight;
    public final int videoWidth;
    public final int videoHeight;
    public final int bitRateLevel;
    public final int resolutionLevel;
    public final int audioOutDevice;
    /** 1 when the receiver fills its whole screen (option 1048592). */
    public final int fullScreenType;
    /** Option 1048625: the sender lowers and raises the bitrate with the link. */
    public final boolean dynamicBitrate;
    private final View expansionView;
    private ScreenCastDisplayListener displayListener;

    public MirrorConfig(Context context, LelinkPlayerInfo info) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // level 1 mirrors at the screen's size, level n at 1/n of it
        resolutionLevel = Math.max(1, info.getResolutionLevel());
        // Integer division, e.g. a 1080x2340 screen at level 2 gives 540x1170. Levels below 1
        // count as 1, so the divisor is never zero.
        videoWidth = screenWidth / resolutionLevel;
        videoHeight = screenHeight / resolutionLevel;
        bitRateLevel = info.getBitRateLevel();
        audioOutDevice = info.getAudioOutDevice();
        // Any option value other than Boolean.TRUE, null included, counts as off.
        fullScreenType = Boolean.TRUE.equals(info.getOption(1048592)) ? 1 : 0;
        dynamicBitrate = Boolean.TRUE.equals(info.getOption(1048625));
        // Null means no expansion screen. A value that is not a View fails this cast. The view's
        // context must be an Activity.
        expansionView = (View) info.getOption(EXPANSION_SCREEN);
    }

    /** With an expansion view, the mirror's display shows it while the session runs. */
    void watchDisplays() {
        if (expansionView != null) {
            displayListener = new ScreenCastDisplayListener(this);
            displayListener.bind((Activity) expansionView.getContext(), expansionView);
            // Display events arrive on the main thread.
            displayManager.registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
        }
    }

    void stopWatching() {
        if (displayListener != null) {
            // Unregistered first, so no display event reaches the listener while it quits and
            // dismisses the screen.
            displayManager.unregisterDisplayListener(displayListener);
            displayListener.quit(true);
            displayListener.dismissScreen();
        }
    }

    /** The JPEG quality a bitrate level gives: higher levels send fewer bytes. */
    public int getQuality() {
        // Level 0 gives 100 and level 3 gives 70. Level 9 and above give the floor of 10.
        return Math.max(10, 100 - 10 * bitRateLevel);
    }
}
