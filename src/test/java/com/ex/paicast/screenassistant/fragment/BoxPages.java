package com.ex.paicast.screenassistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.MainActivity;
import com.ex.paicast.screenassistant.model.DeviceEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.TvBox;

/** Shared by the box tests: a TvBox per test, the app opened on a page with that box selected. */
abstract class BoxPages {
    TvBox box;
    MainActivity main;
    ActivityController<MainActivity> screen;

    @Before
    public void startBox() throws Exception {
        box = TvBox.start();
    }

    @After
    public void stopBox() {
        if (main != null) {
            page(0); // Control stops polling
        }
        box.stop();
    }

    /** The box listed and selected as Home leaves it, then the app shown on the given page. */
    @SuppressWarnings("unchecked")
    <T> T open(int page) {
        // The device points at this test's box, so the pages talk to it.
        DeviceEntity device = new DeviceEntity("Living room", box.ip);
        AppContext.getInstance().addDevices(device);
        AppContext.getInstance().setDeviceEntity(device);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        return page(page);
    }

    @SuppressWarnings("unchecked")
    <T> T page(int page) {
        ViewPager pager = main.findViewById(R.id.vp_main);
        pager.setCurrentItem(page);
        // instantiateItem returns the page's fragment; the caller picks its type through the
        // unchecked cast.
        return (T) pager.getAdapter().instantiateItem(pager, page);
    }

    /** Runs the main thread until the condition holds; answers come from OkHttp's threads. */
    static void until(BooleanSupplier condition) {
        // Wall-clock limit of 5 s, since the answers come from real threads.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            SystemClock.sleep(20); // the main thread's clock
            // Real time for the network threads to answer.
            LockSupport.parkNanos(20_000_000);
        }
    }

    /** The screen that the activity started last, created as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the activity started some other screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the latest dialog shows the text. */
    static boolean dialogShows(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null) {
            // Looks for views in the dialog showing the resolved string.
            dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text),
                    View.FIND_VIEWS_WITH_TEXT);
        }
        // With no dialog shown, this is false.
        return !found.isEmpty();
    }

    /** A tap; ButterKnife takes the next one only after the main thread ran. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** A finger put down and lifted at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        // Down and up at the same point, with times 0, make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
