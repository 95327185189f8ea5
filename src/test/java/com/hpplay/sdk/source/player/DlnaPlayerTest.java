/*
 * Drives media playback through LelinkSourceSDK onto a local UpnpRenderer and checks both the
 * listener callbacks and the renderer's own state after each control. Every listener call lands as
 * text in one queue, and await consumes that queue in order, so a test must wait for events in the
 * order they occur. The last test calls MultiPointController directly against the same renderer to
 * pin down how position is parsed.
 */
package com.hpplay.sdk.source.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.hpplay.cybergarage.upnp.Device;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.player.multipoint.DlnaManager;
import com.hpplay.sdk.source.player.multipoint.MultiPointController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SdkHost;
import standin.UpnpRenderer;

/** Media pushed through the SDK plays on a UPnP renderer, which each control changes. */
@RunWith(RobolectricTestRunner.class)
public class DlnaPlayerTest {
    /**
     * Each listener call is stored as its method name plus Arrays.toString of its arguments, so
     * onSeekComplete(30) becomes "onSeekComplete[30]"; await matches on prefixes of these.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
    private final LelinkServiceInfo box = new LelinkServiceInfo();
    private UpnpRenderer renderer;

    @Before
    public void setUp() throws Exception {
        renderer = UpnpRenderer.start(0);
        // The SDK reaches the renderer only through this description location; no IP or port is
        // set on box.
        box.setLocation(renderer.getLocation());
        Application app = RuntimeEnvironment.getApplication();
        sdk.bindSdk(app, "", "", success -> {
        });
        // A dynamic proxy records every ILelinkPlayerListener method generically, so callbacks are
        // captured without implementing each one.
        sdk.setPlayListener((ILelinkPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILelinkPlayerListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        // This comes after bindSdk because the host connects the service the client has just asked
        // for; the bind test shows that the client's callback fires only at this point.
        SdkHost.bind(app);
    }

    @After
    public void tearDown() {
        sdk.stopPlay();
        renderer.stop();
    }

    /**
     * Waits for the first event starting with the text, passing over those before it. The host's
     * clock moves only when told, so it is moved with real time for the player's polling.
     */
    private void await(String event) throws InterruptedException {
        // Up to 100 rounds run. Each round drains the queue with 100 ms polls until one times out,
        // so with no events the wait lasts at least 10 s of real time and moves the clock by 10 s.
        for (int i = 0; i < 100; i++) {
            for (String e; (e = events.poll(100, TimeUnit.MILLISECONDS)) != null; ) {
                // Events that do not match are discarded, so an event consumed while an earlier
                // await was looking for its match cannot be awaited again.
                if (e.startsWith(event)) {
                    return;
                }
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        fail("no " + event);
    }

    @Test
    public void pushedUrlPlaysAndControlsChangeTheRenderer() throws Exception {
        String url = "http://127.0.0.1:1/movie.mp4?a=1&b=2";
        sdk.startPlayMedia(box, url, 102, false);
        await("onLoading");
        await("onStart");
        assertEquals("PLAYING", renderer.getState());
        assertEquals(url, renderer.getUri());
        // With type 102, the first metadata sent names object.item.videoItem and carries a
        // protocolInfo built from video/mp4. The query's ampersands must appear escaped as &amp;.
        assertTrue(renderer.metaData.get(0).contains("<upnp:class>object.item.videoItem</upnp:class><res"
                + " protocolInfo=\"http-get:*:video/mp4:*;DLNA.ORG_OP=01;\">http://127.0.0.1:1/movie.mp4?a=1&amp;b=2</res>"));

        sdk.pause();
        await("onPause");
        assertEquals("PAUSED_PLAYBACK", renderer.getState());
        // seekTo takes seconds: 30 appears as the event argument and as 30000 ms on the renderer.
        sdk.seekTo(30);
        await("onSeekComplete[30]");
        assertEquals(30000, renderer.getPosition());
        sdk.resume();
        await("onStart");
        assertEquals("PLAYING", renderer.getState());
        // This is a prefix match: the first argument must be exactly 60000, while the second only
        // has to start with 3.
        await("onPositionUpdate[60000, 3");

        sdk.setVolume(40);
        await("onVolumeChanged[40.0]");
        assertEquals(40, renderer.getVolume());
        sdk.addVolume();
        await("onVolumeChanged[50.0]");
        assertEquals(50, renderer.getVolume());

        sdk.stopPlay();
        await("onStop");
        assertEquals("STOPPED", renderer.getState());
    }

    @Test
    public void videoMetaDataVariantsAreRetriedUntilOneIsTaken() throws Exception {
        // Only metadata that names the movie class and lacks protocolInfo is accepted, so the SDK
        // has to fall through several metadata variants before playback starts.
        renderer.acceptsMetaData = m -> m.contains(">object.item.videoItem.movie<") && !m.contains("protocolInfo");
        renderer.durationMillis = 1500;
        sdk.startPlayMedia(box, "http://127.0.0.1:1/v.mp4", 102, false);
        await("onStart");
        // Four metadata attempts reached the renderer, and the second one carried the
        // MPEG4_P2_SP_AAC profile.
        assertEquals(4, renderer.metaData.size());
        assertTrue(renderer.metaData.get(1).contains("DLNA.ORG_PN=MPEG4_P2_SP_AAC"));
        // the renderer ends the track by itself
        await("onCompletion");
    }

    @Test
    public void refusalsComeBackAsErrors() throws Exception {
        // All metadata is refused. For this type-101 mp3 only one attempt is made, unlike the four
        // for the video above, and no URI is set.
        renderer.acceptsMetaData = m -> false;
        sdk.startPlayMedia(box, "http://127.0.0.1:1/a.mp3", 101, false);
        await("onError[210000, 210002]");
        assertEquals(1, renderer.metaData.size());
        assertNull(renderer.getUri());

        renderer.acceptsMetaData = m -> true;
        // A refused Play surfaces as the same error pair as refused metadata.
        renderer.refused.add("Play");
        sdk.startPlayMedia(box, "http://127.0.0.1:1/a.mp3", 101, false);
        await("onError[210000, 210002]");
        renderer.refused.remove("Play");
        // With only Pause refused, playback starts, the pause reports 210003 as its second code,
        // and the renderer keeps playing.
        renderer.refused.add("Pause");
        sdk.startPlayMedia(box, "http://127.0.0.1:1/a.mp3", 101, false);
        await("onStart");
        sdk.pause();
        await("onError[210000, 210003]");
        assertEquals("PLAYING", renderer.getState());

        LelinkServiceInfo gone = new LelinkServiceInfo();
        // A receiver whose description location no renderer serves fails with 210001 as the second
        // code.
        gone.setLocation("http://127.0.0.1:1/description.xml");
        sdk.startPlayMedia(gone, "http://127.0.0.1:1/a.mp3", 101, false);
        await("onError[210000, 210001]");
    }

    @Test
    public void positionTakesAbsTimeOnlyWhenUsable() {
        Device device = DlnaManager.getInstance().getDevice(renderer.getLocation());
        // The controller is called directly, bypassing the SDK client and its listener; each call
        // returns whether the renderer accepted it.
        MultiPointController controller = new MultiPointController(null);
        renderer.durationMillis = 65500;
        assertTrue(controller.playUrl(device, "http://127.0.0.1:1/v.mp4", ""));
        assertTrue(controller.pause(device));
        assertTrue(controller.seek(device, HapplayUtils.millisToFormat(10000)));
        HashMap<String, Long> info = controller.getPositionInfo(device);
        assertEquals(Long.valueOf(10000), info.get("position"));
        assertEquals(Long.valueOf(65500), info.get("duration"));
        // An unparsable AbsTime is ignored and the RelTime value of 10000 stands.
        renderer.absTime = "NOT_IMPLEMENTED";
        assertEquals(Long.valueOf(10000), controller.getPositionInfo(device).get("position"));
        // A parsable AbsTime of 0:00:20 wins over RelTime, giving 20000.
        renderer.absTime = "0:00:20";
        assertEquals(Long.valueOf(20000), controller.getPositionInfo(device).get("position"));
        // An AbsTime equal to the 65500 ms duration is passed over, and position falls back to the
        // RelTime value of 10000.
        renderer.absTime = "0:01:05.500";
        assertEquals(Long.valueOf(10000), controller.getPositionInfo(device).get("position"));
        renderer.absTime = "0:00:20";
        renderer.relTime = "NOT_IMPLEMENTED"; // a renderer without RelTime
        assertEquals(Long.valueOf(20000), controller.getPositionInfo(device).get("position"));
        // formatToMillis also reads minutes:seconds, so 2 min 3 s becomes 123000 ms. Empty or
        // unparsable text gives zero or below.
        assertEquals(123000, HapplayUtils.formatToMillis("02:03"));
        assertTrue(HapplayUtils.formatToMillis("") <= 0);
        assertTrue(HapplayUtils.formatToMillis("NOT_IMPLEMENTED") <= 0);
    }
}
