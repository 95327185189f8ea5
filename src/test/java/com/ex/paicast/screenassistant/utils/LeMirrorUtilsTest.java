/*
 * Mirrors the app's screen from Home to a MirrorReceiver and checks what the receiver is asked for
 * and what it gets. Before each test the receiver starts at its own address, the phone is placed
 * on Wi-Fi, SdkHost binds the SDK to the application, and the receiver is made the current device.
 * `mirror` opens MainActivity and taps Home's mirroring row. The receiver counts frames and keeps
 * the headers of each request, so tests check both the streamed frames and the settings sent.
 * Native graphics mode gives bitmaps real pixel data, so a received frame can be decoded and its
 * size checked.
 */
package com.ex.paicast.screenassistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.MainActivity;
import com.ex.paicast.screenassistant.activity.MirrorSettingActivity;
import com.ex.paicast.screenassistant.model.DeviceEntity;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.process.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.MirrorReceiver;
import standin.SdkHost;

/** Mirroring the app's screen from Home to the stand-in box's receiver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeMirrorUtilsTest {
    private MirrorReceiver box;
    private MainActivity activity;

    @Before
    public void startBox() throws Exception {
        box = new MirrorReceiver(MirrorReceiver.apartAddress(), "Box", "Lelink");
        box.phoneOnWifi(RuntimeEnvironment.getApplication());
        SdkHost.bind(RuntimeEnvironment.getApplication());
        AppContext.getInstance().setDeviceEntity(new DeviceEntity("Box", box.address));
    }

    @After
    public void stopBox() throws Exception {
        // Stopping play after each test keeps one test's mirror session from running into the
        // next.
        LelinkSourceSDK.getInstance().stopPlay();
        box.close();
    }

    private void mirror() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rl_mirroring).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20000 ms for the condition.
        Wait.until(20000, done);
    }

    @Test
    public void homeMirrorsTheAppScreenUntilTurnedOff() throws Exception {
        mirror();
        waitFor(() -> box.frames.get() > 2);
        assertTrue(LeMirrorUtils.isMirroring());
        // The last frame must decode to the size of the activity's decor view.
        Bitmap frame = BitmapFactory.decodeByteArray(box.lastFrame, 0, box.lastFrame.length);
        View decor = activity.getWindow().getDecorView();
        assertEquals(decor.getWidth(), frame.getWidth());
        assertEquals(decor.getHeight(), frame.getHeight());
        // `last` gives the headers of the latest request with that request line; with no settings
        // changed, Bitrate-Level is 4 and Full-Screen is 0.
        Map<String, String> asked = box.last("SETUP /video");
        assertEquals("4", asked.get("Bitrate-Level"));
        assertEquals("0", asked.get("Full-Screen"));

        activity.findViewById(R.id.rl_turn_off).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LeMirrorUtils.isMirroring());
        waitFor(() -> box.last("TEARDOWN /mirror") != null);
        // The count taken after the teardown must not grow over the next 500 ms, which shows the
        // frames stopped.
        int frames = box.frames.get();
        Thread.sleep(500);
        assertEquals(frames, box.frames.get());
    }

    @Test
    public void mirrorSettingsChangeWhatTheReceiverIsAskedFor() throws Exception {
        MirrorSettingActivity settings = Robolectric.buildActivity(MirrorSettingActivity.class).setup().get();
        // Settings are changed before mirroring starts, so the SETUP requests carry them:
        // Bitrate-Level becomes 5 and the switches send 1.
        settings.findViewById(R.id.rb_quality_medium).performClick();
        settings.findViewById(R.id.sw_full_screen).performClick();
        settings.findViewById(R.id.sw_mirror_sound).performClick();
        settings.findViewById(R.id.sw_dynamic_bit_rate).performClick();
        mirror();
        waitFor(LeMirrorUtils::isMirroring);
        Map<String, String> asked = box.last("SETUP /video");
        assertEquals("5", asked.get("Bitrate-Level"));
        assertEquals("1", asked.get("Full-Screen"));
        assertEquals("1", asked.get("Dynamic-Bitrate"));
        assertEquals("1", box.last("SETUP /audio").get("Audio-Out"));
    }

    @Test
    public void busyOrRefusingReceiverGivesTheAppsMessages() throws Exception {
        // A busy receiver and then a refusing one each produce their own toast, and no frame is
        // ever sent.
        box.busy = true;
        mirror();
        waitFor(() -> "unsupported screen cast".equals(ShadowToast.getTextOfLatestToast()));
        box.busy = false;
        box.refusing = true;
        activity.findViewById(R.id.rl_mirroring).performClick();
        waitFor(() -> "Please enter screen code.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LeMirrorUtils.isMirroring());
        assertEquals(0, box.frames.get());
    }

    @Test
    public void receiverDroppingTheStreamEndsTheMirror() throws Exception {
        mirror();
        waitFor(() -> box.frames.get() > 0);
        assertTrue(LeMirrorUtils.isConnected);
        // The receiver ends the stream itself; the app must show the disconnect toast and clear
        // both its mirroring and connected flags.
        box.drop();
        waitFor(() -> "screen cast disconnected".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LeMirrorUtils.isMirroring());
        assertFalse(LeMirrorUtils.isConnected);
    }
}
