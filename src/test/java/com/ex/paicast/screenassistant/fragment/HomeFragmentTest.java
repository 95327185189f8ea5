/*
 * Drives Home against a box advertised over mDNS under `BOX` on port 8000, covering discovery,
 * choosing and dropping the current box, and QR-code setup. `waitFor` advances the main looper in
 * 100 ms steps until a condition holds or 20 s of real time pass, and then asserts the condition.
 * `row` and `listed` read both the app's device list and the rows drawn in Home's list. `pull`
 * starts a refresh or a load-more and then runs 3 s of looper time. The scan tests render a QR
 * code for the box into a bitmap and feed it to ScanActivity's camera view.
 */
package com.ex.paicast.screenassistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.BleConnectWifiActivity;
import com.ex.paicast.screenassistant.activity.MainActivity;
import com.ex.paicast.screenassistant.activity.ScanActivity;
import com.ex.paicast.screenassistant.model.DeviceEntity;
import com.ex.paicast.screenassistant.utils.Contants;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BoxMdns;

/** Home's box list, choosing a box, its QR code and its disconnect, with a stand-in box on mDNS. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The advertised name, which is also the text expected in rows, titles and the BLE intent.
     */
    private static final String BOX = "Living room";
    private final Application app = RuntimeEnvironment.getApplication();
    private BoxMdns box;
    private ActivityController<MainActivity> main;
    private HomeFragment home;

    @Before
    public void advertise() throws Exception {
        Contants.ip = ""; // as at the app's start
        // Advertised before each test on port 8000, the port the QR codes carry.
        box = new BoxMdns(BOX, 8000);
    }

    @After
    public void close() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Null after aBoxThatGoesAwayLeavesTheList closes the box itself, so it is not closed
        // twice.
        if (box != null) {
            box.close();
        }
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.vp_main);
        // Item 0 of the pager is Home.
        home = (HomeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, while each pass advances the looper's own clock by 100
        // ms.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row showing name in Home's list, or null. */
    private View row(String name) {
        // Idling first lets pending list updates lay out before the drawn child rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < home.lvDevices.getChildCount(); i++) {
            View row = home.lvDevices.getChildAt(i);
            if (name.equals(BoxPages.text(row.findViewById(R.id.item_device_name)))) {
                return row;
            }
        }
        return null;
    }

    /** Whether the app's device list holds a box called name and Home shows it. */
    private boolean listed(String name) {
        // Both must hold: the box must be in the app's model and also drawn in the list.
        return AppContext.getInstance().getDevices().stream().anyMatch(d -> d.getName().equals(name)) && row(name) != null;
    }

    private void pull(boolean loadMore) {
        if (loadMore) {
            home.sr.autoLoadMore();
        } else {
            home.sr.autoRefresh();
        }
        // Three seconds of looper time lets the pull's scheduled work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void listsBoxesFoundAndRediscoversOnPull() throws Exception {
        BoxMdns.onThisWifi(app);
        open();
        waitFor(() -> listed(BOX));
        // Each pull direction is tried in turn, and each must drop the stale entry, leaving only
        // the advertised box.
        for (boolean loadMore : new boolean[]{false, true}) {
            AppContext.getInstance().addDevices(new DeviceEntity("Gone box", "198.51.100.9")); // found earlier, gone now
            pull(loadMore);
            waitFor(() -> listed(BOX) && AppContext.getInstance().getDevices().size() == 1);
        }
    }

    @Test
    public void tappingABoxMakesItCurrentAndItStaysWhileItAnswersPing() throws Exception {
        BoxMdns.onThisWifi(app);
        open();
        waitFor(() -> listed(BOX));
        // Tapping a row makes that box current: it fills Home's header and sets `Contants.ip`.
        row(BOX).performClick();
        assertEquals(BOX, BoxPages.text(home.tvDeviceName));
        assertEquals(app.getString(R.string.show_curr_device) + BOX, BoxPages.text(home.tvCurrentDevice));
        assertEquals(BoxMdns.HOST, Contants.ip);
        assertNull("the current box leaves the list", row(BOX));
        long start = System.currentTimeMillis();
        pull(false);
        // The limit is real time, while `pull` itself spends 3 s of looper time.
        assertTrue("ping's 2 s keep off the UI thread", System.currentTimeMillis() - start < 1500);
        waitFor(() -> row(BOX) != null);
        assertEquals(BOX, AppContext.getInstance().getDeviceEntity().getName());
        // After a refresh the current box, which answers ping, comes back into the list marked
        // connected.
        assertEquals(app.getString(R.string.home_device_connected), BoxPages.text(row(BOX).findViewById(R.id.item_device_status)));
    }

    @Test
    public void turnOffWhenIdleDisconnectsAndTheBoxIsListedAgain() throws Exception {
        BoxMdns.onThisWifi(app);
        // The box is made current before Home opens, so the turn-off control is available at once.
        AppContext.getInstance().setDeviceEntity(new DeviceEntity(BOX, BoxMdns.HOST));
        open();
        home.rl.findViewById(R.id.rl_turn_off).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppContext.getInstance().getDeviceEntity());
        assertEquals(View.GONE, home.rl.getVisibility());
        pull(false);
        waitFor(() -> listed(BOX));
        // Once disconnected, the box is found again by discovery and listed as not connected.
        assertEquals(app.getString(R.string.home_not_connected), BoxPages.text(row(BOX).findViewById(R.id.item_device_status)));
    }

    @Test
    public void refreshDropsTheCurrentBoxWhenItDoesNotAnswerPing() throws Exception {
        BoxMdns.onThisWifi(app);
        // A TEST-NET address: no host holds it, so ping gets no answer.
        AppContext.getInstance().setDeviceEntity(new DeviceEntity("Old box", "198.51.100.1"));
        open();
        pull(false);
        waitFor(() -> AppContext.getInstance().getDeviceEntity() == null);
        // Dropping the current box hides Home's current-device panel, while discovery still lists
        // the advertised box.
        assertEquals(View.GONE, home.rl.getVisibility());
        waitFor(() -> listed(BOX));
    }

    @Test
    public void aBoxThatGoesAwayLeavesTheList() throws Exception {
        BoxMdns.onThisWifi(app);
        open();
        waitFor(() -> listed(BOX));
        // Closing the advertisement must remove the box from both the list and the model.
        box.close();
        box = null;
        waitFor(() -> row(BOX) == null && AppContext.getInstance().getDevices().isEmpty());
    }

    @Test
    public void refreshWithoutWifiAsksForItAndKeepsTheList() {
        // No `onThisWifi` call here, so the phone has no Wi-Fi and a refresh only asks for it.
        AppContext.getInstance().addDevices(new DeviceEntity("Known box", "198.51.100.9"));
        open();
        pull(false);
        assertEquals(app.getString(R.string.turn_on_wifi_des), ShadowToast.getTextOfLatestToast());
        assertTrue(listed("Known box"));
    }

    @Test
    public void aCodeWithWifiDetailsJoinsTheBoxNetworkAndMakesItCurrent() throws Exception {
        open();
        // Flag 1 codes carry Wi-Fi details, and ScanActivity finishes with result code 3.
        ScanActivity scan = scan("1");
        assertEquals(3, shadowOf(scan).getResultCode());
        // The scan result is handed back to MainActivity as if the finished screen had returned
        // it.
        shadowOf(main.get()).receiveResult(scan.getIntent(), 3, shadowOf(scan).getResultIntent());
        waitFor(() -> AppContext.getInstance().getDeviceEntity() != null);
        // WifiManager reports the SSID in quotes, so joining BoxNet shows as "BoxNet".
        assertEquals("\"BoxNet\"", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
        assertEquals(BOX, BoxPages.text(home.tvDeviceName));
        assertEquals(BoxMdns.HOST, Contants.ip);
    }

    @Test
    public void aCodeWithoutWifiDetailsGoesToBleSetUp() throws Exception {
        // BLE is reported present and enabled so the flag 0 path can start BLE set-up.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        open();
        ScanActivity scan = scan("0");
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(BleConnectWifiActivity.class.getName(), next.getComponent().getClassName());
        // The BLE screen receives the box name decoded from the code's device field.
        assertEquals(BOX, next.getStringExtra(Contants.BLE_KEY_CONNECT_DEVICE_NAME));
    }

    @Test
    public void scanningPassesOverOtherCodesAndGoesOnWhenTheScreenReturns() throws Exception {
        open();
        ActivityController<ScanActivity> scan = scanScreen();
        show(scan.get(), "https://example.com/cast");
        // A code that is not the box's is passed over and the screen stays open.
        assertFalse(scan.get().isFinishing());
        // A full pause-to-resume cycle must leave scanning running, so the box code shown
        // afterwards is still read.
        scan.pause().stop().restart().start().resume();
        show(scan.get(), boxCode("1"));
        assertEquals(3, shadowOf(scan.get()).getResultCode());
    }

    /** Home's scan button opens ScanActivity. */
    private ActivityController<ScanActivity> scanScreen() {
        // Permissions are granted beforehand so the scan button opens the screen without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.getView().findViewById(R.id.btn_scan).performClick();
        // The intent Home started for a result is reused to build ScanActivity.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ScanActivity.class, intent).setup();
    }

    private static String boxCode(String flag) {
        // The ssid, password and device name are Base64-encoded, while the ip field carries
        // host:port in plain text.
        return Contants.QR_CODE_START_URL + "flag=" + flag + "&ssid=" + b64("BoxNet") + "&psw=" + b64("secret")
                + "&ip=" + BoxMdns.HOST + ":8000&device=" + b64(BOX);
    }

    /** ScanActivity, and its camera is shown the box's code. */
    private ScanActivity scan(String flag) throws Exception {
        ScanActivity scan = scanScreen().get();
        show(scan, boxCode(flag));
        assertTrue(scan.isFinishing());
        return scan;
    }

    /** The stand-in camera is shown the code. */
    private static void show(ScanActivity scan, String code) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: x is i % 300 and y is i / 300, so i = 301 is the module at (1,
            // 1).
            pixels[i] = matrix.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
        }
        ((ZXingView) scan.findViewById(R.id.zxingview)).decodeQRCode(Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888));
        // Idling delivers the decode result to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String b64(String text) {
        // NO_WRAP keeps the encoded value free of line breaks inside the URL.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
