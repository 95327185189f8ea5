/*
 * Drives the Control page and the device popups against a TvBox held in the inherited `box`, using
 * helpers inherited from BoxPages. Each test opens a page with `open` or `page`, then acts through
 * taps, clicks and raw touch events. After each action it waits with `until` for the box's state
 * and the page's views to agree. The page and the box share the current device address in
 * `Contants.ip`, so a popup choice changes where the next command goes.
 */
package com.ex.paicast.screenassistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.MainActivity;
import com.ex.paicast.screenassistant.model.DeviceEntity;
import com.ex.paicast.screenassistant.utils.Contants;
import com.ex.paicast.screenassistant.widget.RemoteControllerView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.TvBox;

/** The Control page drives the box's player, and the device popups switch the box. */
@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest extends BoxPages {

    @Test
    public void remoteControlDrivesTheBoxPlayer() {
        // Index 1 of the main pager is the Control page, as MainActivityTest checks.
        ControlFragment control = open(1);
        until(() -> text(control.tvVideoTitle).equals("Demo clip"));
        until(() -> text(control.tvVideoDuration).equals("00:10:00") && control.isPlaying);
        int shown = control.seekBar.getProgress();
        // The starting progress is saved so that only a later poll of the box's position can make
        // the bar move past it.
        until(() -> control.seekBar.getProgress() > shown); // the position is polled while playing

        View pad = control.rcvView; // 300 x 300: right, bottom, left, top around the centre
        // The centre toggles play and pause, so on a playing clip this tap pauses it.
        tap(pad, 150, 150);
        until(() -> !box.playing && !control.isPlaying);
        // Seeks are measured from this paused position: a right tap must add exactly one STEP_MS
        // and a left tap must take it away again.
        long at = box.position();
        until(() -> control.seekBar.getProgress() == at);
        tap(pad, 270, 150);
        until(() -> box.position() == at + TvBox.STEP_MS);
        tap(pad, 30, 150);
        until(() -> box.position() == at);
        tap(pad, 150, 30);
        // The top button raises the volume from 50 to 55; the bottom tap below lowers it back.
        until(() -> box.volume == 55);
        tap(pad, 5, 5); // a corner is no button
        tap(pad, 150, 270);
        // Landing exactly on 50 shows the corner tap sent nothing: a volume change there would
        // leave 45 or 55 after the bottom tap.
        until(() -> box.volume == 50);

        SeekBar bar = control.seekBar; // dragged to its middle
        // Half the height keeps each touch on the bar's track; half the width is the mid point the
        // drag ends on.
        int y = bar.getHeight() / 2, mid = bar.getWidth() / 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mid - 40, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, mid, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mid, y, 0));
        // The tolerance is a twentieth of the clip, so the box may land up to 5% either side of
        // its middle.
        until(() -> Math.abs(box.position() - box.duration / 2) < box.duration / 20);
        until(() -> control.seekBar.getProgress() == box.position());
        // This second drag is never released with ACTION_UP, which checks that a drag in progress
        // does not stop the position polling.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mid, y, 0));
        // Three halves of the mid point is three quarters of the width; on a 400 px bar that is
        // 300 px.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, mid * 3 / 2, y, 0));
        until(() -> control.seekBar.getProgress() == box.position()); // polled while dragged
        // A cancelled drag must still seek the box, here to about three quarters of the clip.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mid * 3 / 2, y, 0));
        until(() -> Math.abs(box.position() - box.duration * 3 / 4) < box.duration / 20);

        click(control.tvTurnOff);
        // Turning off ends the box's scene and clears the title and the current time on the page.
        until(() -> !box.scene && text(control.tvVideoTitle).isEmpty());
        assertEquals("00:00:00", text(control.tvCurrentTime));
        tap(pad, 150, 30); // inactive once the scene ended
        assertEquals(50, box.volume);
    }

    @Test
    public void aPausedClipShowsPlayAndPollingStopsWhileTheScreenIsHidden() {
        // Set before the page opens, so its first reading of the box is a paused clip.
        box.playing = false;
        ControlFragment control = open(1);
        until(() -> control.isCast);
        // The pad's private bitmap list is read by reflection; the icon at index 4 must come from
        // the play_pressed resource.
        List<Bitmap> icons = ReflectionHelpers.getField(control.rcvView, "bitmapList");
        until(() -> shadowOf(icons.get(4)).getCreatedFromResId() == R.mipmap.control_btn_play_pressed);
        // Pausing the screen must drop the page's timer, and resuming must create a new one.
        screen.pause();
        assertNull(control.timer);
        screen.resume();
        assertNotNull(control.timer);
    }

    @Test
    public void aWidePadKeepsItsButtonsInsideItsRing() {
        // The listener is a dynamic Proxy that records the name of every listener method called,
        // so any button the pad fires shows up in `clicks`.
        List<String> clicks = new ArrayList<>();
        RemoteControllerView pad = new RemoteControllerView(RuntimeEnvironment.getApplication());
        pad.setRemoteControllerClickListener((RemoteControllerView.OnRemoteControllerClickListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RemoteControllerView.OnRemoteControllerClickListener.class},
                (proxy, method, args) -> clicks.add(method.getName())));
        // A 600 x 300 pad is wider than it is tall; the single expected rightClick means x 580
        // falls outside the ring and x 420 lands on its right button.
        pad.layout(0, 0, 600, 300);
        tap(pad, 580, 150); // beside the ring
        tap(pad, 420, 150);
        assertEquals("[rightClick]", clicks.toString());
    }

    @Test
    public void devicePopupsSwitchTheCurrentBox() throws Exception {
        // A second box on another loopback address but the same port; its version 2.0.0 tells it
        // apart from the first box's 1.0.3.
        TvBox other = new TvBox("127.0.0.2", box.port());
        // The finally block stops the second box even when an assertion fails.
        try {
            other.version = "2.0.0";
            ControlFragment control = open(1);
            AppContext.getInstance().addDevices(new DeviceEntity("Bedroom", other.ip));
            until(() -> control.isCast);
            choose(control.tvTitle, 0, "Bedroom"); // Home keeps the current box out of the list
            assertEquals("Bedroom", text(control.tvTitle));
            assertEquals(other.ip, Contants.ip);
            // The top button goes to the box named by `Contants.ip`, so only the second box's
            // volume moves while the first stays at 50.
            tap(control.rcvView, 150, 30); // the next command goes to the chosen box
            until(() -> other.volume == 55);
            assertEquals(50, box.volume);

            DevicesFragment devices = page(2);
            // The Devices page reads the version from whichever box is current.
            until(() -> text(devices.tvDeviceVersion).endsWith("2.0.0"));
            AppContext.getInstance().addDevices(new DeviceEntity("Living room", box.ip)); // found again
            // Choosing the first box again from the Devices popup, where it is expected at row 1,
            // makes it current.
            choose(devices.tvDeviceName, 1, "Living room");
            assertEquals(box.ip, Contants.ip);
            page(1);
            // Leaving and returning to the Devices page makes it read the version again, now from
            // the first box.
            page(2);
            until(() -> text(devices.tvDeviceVersion).endsWith("1.0.3"));
        } finally {
            other.stop();
        }
    }

    /**
     * Clicks the title to open its popup, takes the ListView of the latest popup window, builds
     * the row's view from the adapter to check its name, then delivers the item click.
     */
    private static void choose(TextView title, int row, String name) {
        click(title);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = list.getAdapter().getView(row, null, list);
        assertEquals(name, text((TextView) item));
        list.performItemClick(item, row, row);
    }

    @Test
    public void withoutASelectedBoxNothingIsSent() {
        // MainActivity is built directly rather than through `open`, so no box is current.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ControlFragment control = page(1);
        // With no box, the page title falls back to the no_devices string and a
        // no_device_connected toast shows.
        assertEquals(main.getString(R.string.no_devices), text(control.tvTitle));
        assertEquals(main.getString(R.string.no_device_connected), ShadowToast.getTextOfLatestToast());
        assertNull(control.timer);
        DevicesFragment devices = page(2);
        click(devices.mRootView.findViewById(R.id.rl_fault_feedback));
        click(devices.mRootView.findViewById(R.id.rl_resoultion));
        // Neither the fault feedback row nor the resolution row may start a screen or reach the
        // box, which would raise its `logs` count.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, box.logs);
    }
}
