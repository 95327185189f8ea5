/*
 * Drives the Devices page against the TvBox in `box` and checks each screen its rows open.
 * `openDevices` first waits until the page shows the box's display mode and version, so every test
 * starts from a loaded page. A row is clicked by its view id, and the screen it starts is taken
 * with `next`. Each change made on a screen is checked twice: once in the box's state and once on
 * the page or in the success or failure dialog.
 */
package com.ex.paicast.screenassistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.DisplayAreaActivity;
import com.ex.paicast.screenassistant.activity.NetworkInfoActivity;
import com.ex.paicast.screenassistant.activity.ResoultionActivity;
import com.ex.paicast.screenassistant.activity.SettingActivity;
import com.ex.paicast.screenassistant.activity.UpgradeDetectionActivity;
import com.ex.paicast.screenassistant.model.DispcapEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.TvBox;

/** The Devices page and the screens it opens, against the box. */
@RunWith(RobolectricTestRunner.class)
public class DevicesFragmentTest extends BoxPages {

    private DevicesFragment openDevices() {
        DevicesFragment devices = open(2);
        // Both fields come from the box, so seeing them proves the page has already answered
        // before any row is clicked.
        until(() -> text(devices.tvDeviceDiscap).equals("1080P60HZ")
                && text(devices.tvDeviceVersion).equals("Version：1.0.3"));
        return devices;
    }

    private static void row(DevicesFragment devices, int id) {
        click(devices.mRootView.findViewById(id));
    }

    @Test
    public void resolutionListIsFilteredAndTheChoiceReachesTheBoxAndThePage() {
        DevicesFragment devices = openDevices();
        assertEquals("Living room", text(devices.tvDeviceName));
        row(devices, R.id.rl_resoultion);
        // `next` returns the activity started from `main`, as the given class.
        ResoultionActivity screen = next(main, ResoultionActivity.class);
        ListView list = screen.findViewById(R.id.lv_resoultion_list);
        // The adapter is set only once the box's mode list arrives.
        until(() -> list.getAdapter() != null);
        Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((DispcapEntity) adapter.getItem(i)).getName());
        }
        // interlaced, 480P, 576P and the unknown mode are left out
        assertEquals(Arrays.asList("720P50HZ", "720P60HZ", "1080P50HZ", "1080P60HZ", "2160P30HZ", "2160P60HZ"), names);

        // Position 4 of the filtered list is 2160P30HZ; a click on its name text sends that choice
        // to the box.
        click(adapter.getView(4, null, list).findViewById(R.id.tv_dispcap_name));
        until(() -> box.dispmode == 8 && dialogShows(R.string.load_success));
        // MessageEvent 4 makes the Devices page read the mode again
        until(() -> text(devices.tvDeviceDiscap).equals("2160P30HZ"));
    }

    @Test
    public void feedbackShowsTheBoxNumberAndRestoreResetsTheBox() {
        DevicesFragment devices = openDevices();
        row(devices, R.id.rl_fault_feedback);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // `logs` counts the feedback requests the box received; the row click makes exactly one.
        assertEquals(1, box.logs);
        // The feedback dialog shows the number the box returned.
        assertEquals("20240001", text(dialog.findViewById(R.id.feedback_number)));
        click(dialog.findViewById(R.id.btn_confirm));
        assertFalse(dialog.isShowing());

        // Restore must leave the box at TvBox.DEFAULT_MODE, whatever mode it held before.
        box.dispmode = 3;
        row(devices, R.id.rl_restore);
        // Restore also clears the current device, so the page falls back to the no_devices name
        // and the box's scene ends.
        until(() -> AppContext.getInstance().getDeviceEntity() == null);
        assertEquals(TvBox.DEFAULT_MODE, box.dispmode);
        assertFalse(box.scene);
        assertEquals(main.getString(R.string.no_devices), text(devices.tvDeviceName));
    }

    @Test
    public void upgradeScreenFollowsTheVersionCodes() {
        DevicesFragment devices = openDevices();
        until(() -> devices.tvDeviceHasNew.getVisibility() == View.VISIBLE); // code 1
        row(devices, R.id.rl_upgrade_detection);
        UpgradeDetectionActivity screen = next(main, UpgradeDetectionActivity.class);
        TextView state = screen.findViewById(R.id.tv_version_detected);
        until(() -> text(state).equals(screen.getString(R.string.new_version_detected))
                && text(screen.findViewById(R.id.tv_version)).equals("1.0.3"));
        // Upgrading moves the box from 1.0.3 to 1.1.0 and shows the success dialog.
        click(screen.findViewById(R.id.btn_upgrade_now));
        until(() -> box.version.equals("1.1.0") && dialogShows(R.string.load_success));

        row(devices, R.id.rl_upgrade_detection); // code 2: the newest is installed
        UpgradeDetectionActivity again = next(main, UpgradeDetectionActivity.class);
        TextView now = again.findViewById(R.id.tv_version_detected);
        until(() -> text(now).equals(again.getString(R.string.this_is_the_latest_version)));
        page(1);
        // Paging away and back reloads the page, which then hides the new-version mark.
        page(2);
        until(() -> devices.tvDeviceHasNew.getVisibility() == View.GONE);
    }

    @Test
    public void displayAreaChangesTheBoxUntilItsLimit() {
        row(openDevices(), R.id.rl_display_area);
        DisplayAreaActivity screen = next(main, DisplayAreaActivity.class);
        click(screen.findViewById(R.id.btn_region_down));
        // The region starts at MAX_REGION: down gives MAX_REGION − 1, and up brings it back.
        until(() -> box.region == TvBox.MAX_REGION - 1 && dialogShows(R.string.load_success));
        click(screen.findViewById(R.id.btn_region_up));
        until(() -> box.region == TvBox.MAX_REGION && dialogShows(R.string.load_success));
        click(screen.findViewById(R.id.btn_region_up)); // message 0 at the limit
        // A third step up past the limit makes the box refuse, so the failure dialog shows and the
        // region stays at MAX_REGION.
        until(() -> dialogShows(R.string.load_failed));
        assertEquals(TvBox.MAX_REGION, box.region);
    }

    @Test
    public void networkInfoShowsTheAddressesAndDisconnectDropsTheBox() {
        row(openDevices(), R.id.rl_setting);
        SettingActivity settings = next(main, SettingActivity.class);
        ListView menu = settings.findViewById(R.id.lv_setting);
        // Item 0 of the settings menu opens the network information screen; no row view is needed
        // for the click.
        menu.performItemClick(null, 0, 0);
        NetworkInfoActivity screen = next(settings, NetworkInfoActivity.class);
        until(() -> text(screen.findViewById(R.id.tv_ip_addr)).equals(box.ip));
        // The gateway and both DNS addresses are the values the box reports.
        assertEquals("127.0.0.254", text(screen.findViewById(R.id.tv_gateway_addr)));
        assertEquals("127.0.0.53", text(screen.findViewById(R.id.tv_dns1_addr)));
        assertEquals("127.0.0.54", text(screen.findViewById(R.id.tv_dns2_addr)));

        click(screen.findViewById(R.id.btn_disconnect_network));
        // Disconnecting takes the box offline and swaps the disconnect button for the disconnected
        // one, with a tip shown.
        until(() -> screen.findViewById(R.id.btn_network_disconnected).getVisibility() == View.VISIBLE);
        assertFalse(box.online);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_disconnect_network).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tips).getVisibility());
    }

    @Test
    public void aStoppedBoxFailsTheRequest() {
        DevicesFragment devices = openDevices();
        // With the box stopped, the feedback request fails: the failure dialog shows instead of
        // the feedback AlertDialog.
        box.stop();
        row(devices, R.id.rl_fault_feedback);
        until(() -> dialogShows(R.string.load_failed));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
