/*
 * One test walks the main pager over its three pages and checks how each page reacts to becoming
 * shown or hidden. A current device is set before MainActivity starts, so Home shows it at once
 * and the Devices page can reload it. Control's `timer` exists only while Control is the shown
 * page.
 */
package com.ex.paicast.screenassistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.MainActivity;
import com.ex.paicast.screenassistant.model.DeviceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app starts on Home; page changes reach each page's visible state. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndPagesFollowVisibility() {
        // Set before setup so Home reads this box on its first display.
        AppContext.getInstance().setDeviceEntity(new DeviceEntity("Box", "127.0.0.1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_main);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, adapter.getCount());
        HomeFragment home = (HomeFragment) adapter.getItem(0);
        ControlFragment control = (ControlFragment) adapter.getItem(1);
        DevicesFragment devices = (DevicesFragment) adapter.getItem(2);

        assertEquals(0, pager.getCurrentItem());
        assertTrue(home.getUserVisibleHint());
        assertEquals("Box", home.tvDeviceName.getText().toString());

        pager.setCurrentItem(1);
        assertFalse(home.getUserVisibleHint());
        // Blanking the name here lets the next step prove the Devices page reloaded it on being
        // shown.
        devices.tvDeviceName.setText("");

        pager.setCurrentItem(2);
        assertNull("Control stops polling when left", control.timer);
        assertEquals("Devices reloads when shown", "Box", devices.tvDeviceName.getText().toString());

        pager.setCurrentItem(1);
        assertNotNull("Control polls while shown", control.timer);

        pager.setCurrentItem(0);
        assertTrue(home.getUserVisibleHint());
        assertNull(control.timer);
    }
}
