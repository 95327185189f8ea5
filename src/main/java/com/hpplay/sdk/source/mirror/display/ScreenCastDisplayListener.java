/*
 * Watches display events and puts an ExternalScreenPresentation of the bound view on the first
 * secondary display that appears. onDisplayAdded records a display id only while none is tracked.
 * onDisplayChanged for that id then builds and shows the presentation once, and onDisplayRemoved
 * clears the tracked id. The activity and MirrorConfig are held weakly, and every event is ignored
 * once the config has been collected. bind must come before the change event for a presentation to
 * be made; quit resets the tracking and, when passed true, blocks creation.
 */
package com.hpplay.sdk.source.mirror.display;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;

import com.hpplay.sdk.source.log.SdkLog;
import com.hpplay.sdk.source.mirror.MirrorConfig;

import java.lang.ref.WeakReference;

public class ScreenCastDisplayListener implements DisplayManager.DisplayListener {
    private static final String TAG = "ScreenCastDisplayListener";
    /**
     * Set only when onDisplayChanged makes a presentation; each later creation replaces it.
     */
    private ExternalScreenPresentation externalScreen;

    /**
     * True between a recorded add and the first matching change event, and false after it, so one
     * added display yields at most one presentation.
     */
    private boolean displayAdded = false;
    /**
     * -1 means no display is tracked.
     */
    private int displayId = -1;
    private WeakReference<Activity> activityRef;
    private WeakReference<MirrorConfig> screenCastRef;
    private View view;

    /**
     * Read by onDisplayChanged to block new presentations; set only through quit.
     */
    boolean quitting = false;


    public ScreenCastDisplayListener(MirrorConfig screenCast) {
        screenCastRef = new WeakReference<>(screenCast);
        SdkLog.info(TAG, "ScreenCastDisplayListener create");
    }

    public void bind(Activity activity, View view) {
        this.activityRef = new WeakReference<>(activity);
        this.view = view;
    }

    public void quit(boolean quit) {
        quitting = quit;
        // Clearing the tracked display lets the next onDisplayAdded record a new id.
        displayId = -1;
        displayAdded = false;
        SdkLog.info(TAG, "------- quit -------  ");
    }

    public void dismissScreen() {
        try {
            // Before any presentation exists the reference is null, and that exception or one from
            // dismiss is only logged.
            externalScreen.dismiss();
        } catch (Exception e) {
            SdkLog.error(TAG, e);
        }
    }

    public MirrorConfig getScreenCast() {
        if (screenCastRef == null) {
            SdkLog.info(TAG, "getReference Reference is null");
            return null;
        }
        MirrorConfig screenCast = screenCastRef.get();
        if (screenCast == null) {
            SdkLog.info(TAG, " getReference screenCast is null");
            return null;
        }
        SdkLog.info(TAG, "screenCast not null");
        return screenCast;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        SdkLog.debug(TAG, "onDisplayAdded id=" + displayId + " " + this.displayAdded);
        if ((getScreenCast() == null))
            return;
        // Keeps only the first display added while nothing is tracked; for example, adds for ids 2
        // then 3 keep 2.
        if (!displayAdded && this.displayId == -1) {
            displayAdded = true;
            this.displayId = displayId;
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        SdkLog.info(TAG, "onDisplayRemoved id=" + displayId);
        if ((getScreenCast() == null))
            return;
        // Removing a display that is not tracked leaves the state unchanged.
        if (this.displayId == displayId) {
            displayAdded = false;
            this.displayId = -1;
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        SdkLog.info(TAG, "onCreateScreen id=" + displayId + "  " + this.displayId);
        if ((getScreenCast() == null))
            return;
        if (this.displayId == displayId && !quitting && displayAdded) {
            // Cleared before creation so that repeated change events for the same display do not
            // build a second presentation.
            displayAdded = false;
            Display display = getScreenCast().displayManager.getDisplay(displayId);
            if (display == null) {
                return;
            }

            // The presentation is made only for a bound activity that is still alive.
            Activity activity = activityRef == null ? null : activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // The activity becomes the presentation's context, as ExternalScreenPresentation
                // casts its context to Activity.
                externalScreen = new ExternalScreenPresentation(activity, display, view);
                externalScreen.show();
            } else {
                SdkLog.info(TAG, "the activity is finish");
                return;
            }

            SdkLog.info(TAG, "-------------> onCreateScreen  call user ");
        }
    }
}
