/*
 * Robolectric tests that drive the screens with a BleBox running in-process: the main screen's
 * manual entry opens the BLE list, a list item opens the Wi-Fi screen, and sending an SSID and
 * password reaches the box. They check what the box received, the result text or toast, the rows
 * in the remembered-network table and the device the app selects. The last test checks that the
 * list screen closes on a phone without BLE or with Bluetooth off.
 */
package com.ex.paicast.screenassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.model.ConnectedWifiEntity;
import com.ex.paicast.screenassistant.sql.ConnectedWifiEntityDao;
import com.ex.paicast.screenassistant.utils.Contants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BleBox;

/** A box is given its Wi-Fi network over BLE. */
@RunWith(RobolectricTestRunner.class)
public class BleConnectWifiActivityTest {
    /**
     * The app singleton and its network DAO, which the activities under test write to and the
     * tests read back.
     */
    private final AppContext app = AppContext.getInstance();
    private final ConnectedWifiEntityDao dao = app.getDaoSession().getConnectedWifiEntityDao();

    /**
     * Sets through shadows whether the phone reports BLE and whether the Bluetooth adapter is on,
     * before any screen starts.
     */
    private void phoneBle(boolean supported, boolean on) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, supported);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /**
     * Runs create, start and resume so the screen's views exist and its start-up checks have run.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills both fields and taps send, then runs the main looper so the box's answer reaches the
     * screen before the caller asserts.
     */
    private static BleConnectWifiActivity send(BleConnectWifiActivity activity, String ssid, String pwd) {
        ((TextView) activity.findViewById(R.id.et_wifi_ssid)).setText(ssid);
        ((TextView) activity.findViewById(R.id.et_wifi_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_send_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The full path from the main screen: a wrong password fails, and the right one saves the
     * network and selects the box.
     */
    @Test
    public void homeManualGivesTheListedBoxItsNetwork() {
        phoneBle(true, true);
        BleBox box = new BleBox("SKYPI_A1", "HomeNet", "secret", "127.0.0.1");
        box.start();
        Activity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_manual).performClick();
        // The list is built from the intent that the tap on tv_manual started.
        BlueBoothActivity list = start(BlueBoothActivity.class, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = list.findViewById(R.id.lv_ble_devices);
        // Exactly one entry: the box started above.
        assertEquals(1, devices.getAdapter().getCount());
        shadowOf(devices).performItemClick(0);
        BleConnectWifiActivity wifi = start(BleConnectWifiActivity.class, shadowOf(list).getNextStartedActivity());

        // The wrong password does reach the box, but the screen shows the failure text, nothing is
        // saved and no device is selected.
        send(wifi, "HomeNet", "wrong");
        assertEquals("wrong", box.receivedPwd);
        assertEquals(app.getString(R.string.ble_wifi_failed), text(wifi, R.id.tv_ble_result));
        assertEquals(0, dao.count());
        assertNull(app.getDeviceEntity());

        // On success the network is saved, Contants.ip takes the box's address and the still-open
        // main screen shows the box's name.
        send(wifi, "HomeNet", "secret");
        assertEquals("secret", box.receivedPwd);
        List<ConnectedWifiEntity> saved = dao.loadAll();
        assertEquals("HomeNet", saved.get(0).getSsid());
        assertEquals("secret", saved.get(0).getPassword());
        assertEquals("127.0.0.1", Contants.ip);
        assertEquals("SKYPI_A1", text(main, R.id.tv_deviceName));
    }

    /**
     * A remembered network fills the fields when picked, and sending it with a new password
     * updates its row instead of adding a second.
     */
    @Test
    public void rememberedNetworkIsOfferedAgainAndKeptOnce() {
        phoneBle(true, true);
        // One row holding the old password; a null id lets the DAO assign one.
        dao.insert(new ConnectedWifiEntity(null, "Office", "old"));
        BleBox box = new BleBox("SKYPI_B2", "Office", "new", "127.0.0.1");
        box.start();
        BleConnectWifiActivity wifi = start(BleConnectWifiActivity.class,
                new Intent().putExtra(Contants.BLE_KEY_CONNECT_DEVICE_NAME, "SKYPI_B2"));
        // Item 0 is the only remembered network, the row inserted above.
        shadowOf((ListView) wifi.findViewById(R.id.lv_wifi_history)).performItemClick(0);
        assertEquals("Office", text(wifi, R.id.et_wifi_ssid));
        assertEquals("old", text(wifi, R.id.et_wifi_pwd));

        send(wifi, "Office", "new");
        // Still one row after a successful send, now holding the new password.
        assertEquals(1, dao.count());
        assertEquals("new", dao.loadAll().get(0).getPassword());
    }

    /**
     * An empty SSID is stopped on the phone: a toast shows and the box gets nothing.
     */
    @Test
    public void emptySsidIsRefused() {
        phoneBle(true, true);
        BleBox box = new BleBox("SKYPI_C3", "HomeNet", "secret", "127.0.0.1");
        box.start();
        BleConnectWifiActivity wifi = start(BleConnectWifiActivity.class,
                new Intent().putExtra(Contants.BLE_KEY_CONNECT_DEVICE_NAME, "SKYPI_C3"));
        send(wifi, "", "secret");
        assertEquals(app.getString(R.string.ble_ssid_empty), ShadowToast.getTextOfLatestToast());
        // Null means no SSID was written to the box at all.
        assertNull(box.receivedSsid);
    }

    /**
     * Without BLE, or with BLE but the adapter off, the list screen finishes at once, each case
     * with its own toast.
     */
    @Test
    public void listClosesWithoutBleOrWithBluetoothOff() {
        phoneBle(false, true);
        assertTrue(start(BlueBoothActivity.class, null).isFinishing());
        assertEquals(app.getString(R.string.ble_not_supports), ShadowToast.getTextOfLatestToast());

        phoneBle(true, false);
        assertTrue(start(BlueBoothActivity.class, null).isFinishing());
        assertEquals(app.getString(R.string.ble_disabled_tips), ShadowToast.getTextOfLatestToast());
    }
}
