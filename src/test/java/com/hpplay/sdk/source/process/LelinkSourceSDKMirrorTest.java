package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MirrorReceiver;
import standin.SdkHost;

/** Through the SDK's client: browsing this machine's receivers, mirroring to them. */
@RunWith(RobolectricTestRunner.class)
public class LelinkSourceSDKMirrorTest {
    /**
     * A copy-on-write list, because the listener can add to it from the SDK's own threads while
     * the test thread reads its size.
     */
    private final List<List<LelinkServiceInfo>> reports = new CopyOnWriteArrayList<>();

    private LelinkSourceSDK browse(MirrorReceiver box) throws Exception {
        box.phoneOnWifi(RuntimeEnvironment.getApplication());
        SdkHost.bind(RuntimeEnvironment.getApplication());
        LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
        sdk.setBrowseResultListener((type, infos) -> reports.add(infos));
        sdk.startBrowse();
        // The helper polls at most 400 times 50 ms, which is 20 seconds; if nothing is reported it
        // returns anyway, and the caller's size assertion then fails.
        for (int i = 0; i < 400 && reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return sdk;
    }

    @Test
    public void browseFindsTheReceiverAndDropsStartsWithin200ms() throws Exception {
        try (MirrorReceiver box = new MirrorReceiver(MirrorReceiver.apartAddress(), "Living room", "Lelink",
                "http://127.0.0.1:1/description.xml")) {
            LelinkSourceSDK sdk = browse(box);
            assertEquals(1, reports.size());
            LelinkServiceInfo info = reports.get(0).get(0);
            assertEquals(box.address, info.getIp());
            assertEquals("Living room", info.getName());
            assertEquals(box.getPort(), info.getPort());
            assertTrue(info.getTypes().contains("Lelink"));
            assertEquals("http://127.0.0.1:1/description.xml", info.getLocation());

            // The 250 ms pause puts the next start more than 200 ms after the first. Of the two
            // back-to-back starts only one reports, so 500 ms later the count has gone from 1 to
            // 2.
            Thread.sleep(250);
            sdk.startBrowse();
            sdk.startBrowse();
            Thread.sleep(500);
            assertEquals("a start reports again, one within 200 ms is dropped", 2, reports.size());

            Thread.sleep(250);
            // A stop right after this start, followed by a second receiver appearing for 4
            // seconds, must end at 3 reports. That allows one report for this start and none for
            // the Bedroom receiver's arrival.
            sdk.startBrowse();
            sdk.stopBrowse();
            try (MirrorReceiver other = new MirrorReceiver(box.address, "Bedroom", "Lelink")) {
                Thread.sleep(4000);
            }
            assertEquals("a stop right after a start still stops browsing", 3, reports.size());
        }
    }

    @Test
    public void announceReceiverIsDescribedTheStreamBeforeSetup() throws Exception {
        try (MirrorReceiver box = new MirrorReceiver(MirrorReceiver.apartAddress(), "Speaker", "Announce")) {
            LelinkSourceSDK sdk = browse(box);
            sdk.stopBrowse();
            LelinkPlayerInfo info = new LelinkPlayerInfo();
            info.setLelinkServiceInfo(reports.get(0).get(0));
            sdk.startMirror(info);
            // Polls up to 200 times 50 ms, which is 10 seconds, until option 1048626 reads 5;
            // after stopPlay it must read 0.
            for (int i = 0; i < 200 && !Integer.valueOf(5).equals(sdk.getOption(1048626)); i++) {
                Thread.sleep(50);
            }
            assertEquals(5, sdk.getOption(1048626));
            sdk.stopPlay();
            assertEquals(0, sdk.getOption(1048626));
            StringBuilder handshake = new StringBuilder();
            // Each recorded request's "Request" entry is its method and path, in arrival order.
            // The expected string puts ANNOUNCE before both SETUPs.
            for (Map<String, String> request : box.requests) {
                handshake.append(request.get("Request")).append(", ");
            }
            assertEquals("GET /info, ANNOUNCE /mirror, SETUP /video, SETUP /audio, RECORD /mirror, "
                    + "GET_PARAMETER /mirror, SET_PARAMETER /mirror, ", handshake.toString());
        }
    }
}
