package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MirrorReceiver;
import standin.SdkHost;

/** S2: browsing finds the receivers advertised on this machine; starts are throttled to 200 ms. */
@RunWith(RobolectricTestRunner.class)
public class LelinkSourceSDKBrowseTest {

    @Test
    public void browseFindsTheReceiverAndDropsStartsWithin200ms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        List<List<LelinkServiceInfo>> reports = new CopyOnWriteArrayList<>();
        try (MirrorReceiver box = new MirrorReceiver("Living room", "Lelink")) {
            LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
            SdkHost.bind(app);
            sdk.setBrowseResultListener((type, infos) -> reports.add(infos));
            sdk.startBrowse();
            for (int i = 0; i < 400 && reports.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, reports.size());
            LelinkServiceInfo info = reports.get(0).get(0);
            assertEquals("127.0.0.1", info.getIp());
            assertEquals("Living room", info.getName());
            assertEquals(box.getPort(), info.getPort());
            assertTrue(info.getTypes().contains("Lelink"));

            Thread.sleep(250);
            sdk.startBrowse();
            sdk.startBrowse();
            Thread.sleep(500);
            assertEquals("a start reports again, one within 200 ms is dropped", 2, reports.size());
            sdk.stopBrowse();
        }
    }
}
