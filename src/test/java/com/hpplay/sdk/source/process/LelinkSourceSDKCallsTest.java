/*
 * Exercises the SDK client's remaining calls end to end against a local MirrorReceiver, with the
 * host service bound before each test. The calls covered are connecting and online checks, sign-in
 * and capability queries, log and ad callbacks, debug data taps, and the mirror's presentation on
 * a secondary display. The SDK is shared through getInstance, so tearDown stops playback and turns
 * both debug flags off to keep state from leaking between tests. Events are collected in a
 * blocking queue and read in arrival order with a ten-second limit.
 */
package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.hpplay.common.StringResource;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.IDebugAVListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.mirror.MirrorConfig;
import com.hpplay.sdk.source.mirror.display.ExternalScreenPresentation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.MirrorReceiver;
import standin.SdkHost;

/** The remaining binder calls through the SDK's client, against the stand-in receiver. */
@RunWith(RobolectricTestRunner.class)
public class LelinkSourceSDKCallsTest {
    private final LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private MirrorReceiver box;

    @Before
    public void setUp() throws Exception {
        box = new MirrorReceiver(MirrorReceiver.apartAddress(), "Box", "Lelink");
        SdkHost.bind(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        sdk.stopPlay();
        sdk.setDebugMode(false);
        sdk.setDebugTimestamp(false);
        box.close();
    }

    /**
     * Every entry points at box's address and only the port varies, so tests can address a port
     * where nothing listens.
     */
    private LelinkServiceInfo receiver(int port) {
        LelinkServiceInfo info = new LelinkServiceInfo();
        info.setIp(box.address);
        info.setPort(port);
        info.setTypes("Lelink");
        return info;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        Wait.until(10000, done);
    }

    private String next() throws InterruptedException {
        // Returns null after ten seconds, which makes the following assertEquals fail rather than
        // hang.
        return heard.poll(10, TimeUnit.SECONDS);
    }

    private void mirror(LelinkPlayerInfo info) throws InterruptedException {
        Robolectric.buildActivity(Activity.class).setup();
        info.setLelinkServiceInfo(receiver(box.getPort()));
        sdk.startMirror(info);
        // Option 1048626 reading 5 is what marks the mirror as running in these tests.
        waitFor(() -> Integer.valueOf(5).equals(sdk.getOption(1048626)));
    }

    @Test
    public void connectAndOnlineCheckAskTheReceiverOnTheNetwork() throws Exception {
        int closed;
        // Port 0 binds any free port. Closing the socket right away leaves a port on box's address
        // with no listener, which serves as an offline receiver.
        try (ServerSocket gone = new ServerSocket(0, 1, java.net.InetAddress.getByName(box.address))) {
            closed = gone.getLocalPort();
        }
        sdk.setConnectListener(new IConnectListener() {
            public void onConnect(LelinkServiceInfo info, int extra) {
                heard.add("connect " + info.getPort());
            }

            public void onDisconnect(LelinkServiceInfo info, int what, int extra) {
                heard.add("disconnect " + info.getPort() + " " + what);
            }
        });
        sdk.setRelevantInfoListener(new IRelevantInfoListener() {
            public void onSendRelevantInfoResult(int result, String info) {
            }

            public void onReverseInfoResult(int result, String info) {
                heard.add(result + " " + info.contains("Video-Port"));
            }
        });
        int port = box.getPort();
        // A successful connect reports the port first, then a reverse-info result of 1 whose text
        // mentions Video-Port.
        sdk.connect(receiver(port));
        assertEquals("connect " + port, next());
        assertEquals("1 true", next());
        sdk.connect(receiver(closed));
        assertEquals("an offline receiver fails", "disconnect " + closed + " 212010", next());
        // The failed connect is not kept; only the live one is listed.
        assertEquals(1, sdk.getConnectInfos().size());
        assertTrue(sdk.disConnect(receiver(port)));
        assertEquals("disconnect " + port + " 212000", next());
        // Disconnecting a receiver that is no longer connected returns false.
        assertFalse(sdk.disConnect(receiver(port)));
        assertTrue(sdk.getConnectInfos().isEmpty());

        // Online results come back in the order the receivers were listed: the live port reports
        // true and the closed one false.
        sdk.startOnlineCheck((info, online) -> heard.add(info.getPort() + " " + online),
                Arrays.asList(receiver(port), receiver(closed)));
        assertEquals(port + " true", next());
        assertEquals(closed + " false", next());
    }

    @Test
    public void signInSystemAppPlayTypesAndInfos() throws Exception {
        sdk.setAuthListener((result, uid) -> heard.add(result + " " + uid));
        // The auth result arrives once the listener is set, with 0 and the session's uid.
        assertEquals("0 " + Session.getInstance().getUID(), next());
        sdk.setSystemApp(true);
        LelinkServiceInfo renderer = new LelinkServiceInfo();
        renderer.setLocation("http://" + box.address + "/description.xml");
        // An entry with an IP and the Lelink type can mirror but cannot play local media; an entry
        // with only a description location is the reverse.
        assertTrue(sdk.canPlayScreen(receiver(1)) && !sdk.canPlayLocalMedia(receiver(1)));
        assertTrue(sdk.canPlayLocalMedia(renderer) && !sdk.canPlayScreen(renderer));
        JSONObject infos = new JSONObject(sdk.getSDKInfos(0));
        assertEquals(Session.getInstance().getUID(), infos.get("uid"));
        assertEquals(true, infos.get("systemApp"));
        assertFalse("debug infos only with debug", infos.has("timestamps"));
        sdk.setSystemApp(false);
        // Turning system-app mode off leaves option 1048617 at 0.
        assertEquals(0, sdk.getOption(1048617));
    }

    @Test
    public void logLinesReachTheCallbackUntilClearedAndNoAdIsServed() throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        sdk.setInteractiveListener(info -> lines.add("ad loaded"));
        sdk.setLogCallback((level, tag, msg) -> lines.add(tag + ": " + msg));
        // The last line logged after onAdShow must carry the AdService tag, which shows the
        // callback receives the SDK's log lines.
        sdk.onAdShow(new AdInfo(), 1);
        assertTrue(lines.toString(), lines.get(lines.size() - 1).startsWith("AdService: ad shown"));
        sdk.setLogCallback(null);
        int count = lines.size();
        // With the callback cleared, neither ad-close handling nor a plain call adds lines, and
        // the interactive listener never reported an ad.
        sdk.onAdClosed(new AdInfo(), 1, 0);
        sdk.getConnectInfos();
        assertEquals(count, lines.size());
        assertFalse(lines.contains("ad loaded"));
    }

    private int timestamps() throws Exception {
        // The length of the timestamps array in getSDKInfos(1) counts the recorded timestamps.
        return new JSONObject(sdk.getSDKInfos(1)).getJSONArray("timestamps").length();
    }

    @Test
    public void debugModeHandsOnMirrorDataAndTimestamps() throws Exception {
        List<byte[]> video = new CopyOnWriteArrayList<>(), audio = new CopyOnWriteArrayList<>();
        sdk.setDebugAVListener(new IDebugAVListener() {
            public void onAudioCallback(long timestamp, int size, int flag, int sampleRate, byte[] data) {
                audio.add(data);
            }

            public void onVideoCallback(long timestamp, int size, int flag, int sampleRate, byte[] data) {
                video.add(data);
            }
        });
        sdk.setDebugMode(true);
        sdk.setDebugTimestamp(true);
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.setAudioOutDevice(1);
        mirror(info);
        // The wait needs more than one frame, both in the debug tap and at box, so the receiver's
        // last frame can be matched against the tapped ones.
        waitFor(() -> video.size() > 1 && box.frames.get() > 1);
        byte[] last = box.lastFrame, pcm = {1, 2, 3, 4};
        // Some tapped video buffer must equal, byte for byte, the last frame box received.
        assertTrue("the frames sent", video.stream().anyMatch(data -> Arrays.equals(data, last)));
        sdk.updatePCMData(0, 2, 16, pcm, 0, pcm.length);
        waitFor(() -> audio.stream().anyMatch(data -> Arrays.equals(data, pcm)));
        assertTrue(timestamps() > 0);

        sdk.setDebugMode(false);
        // Lets callbacks already under way finish before the audio list is cleared and the video
        // count is recorded.
        Thread.sleep(200);
        audio.clear();
        sdk.updatePCMData(0, 2, 16, pcm, 0, pcm.length);
        int seen = video.size(), frames = box.frames.get();
        // More than two new frames at box show the mirror still runs while the taps stay silent.
        waitFor(() -> box.frames.get() > frames + 2);
        assertTrue("debug off: no more data", seen == video.size() && audio.isEmpty());

        sdk.stopPlay();
        // A mirror is started and stopped at once. After 100 ms the count is taken, and it must
        // not grow over the next 1.2 s.
        sdk.startMirror(info);
        sdk.stopPlay();
        Thread.sleep(100);
        int recorded = timestamps();
        Thread.sleep(1200);
        assertEquals("a quick stop ends the timestamps", recorded, timestamps());
    }

    @Test
    public void mirrorDisplayShowsTheExpansionViewAndWeakNetworkIsToasted() throws Exception {
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // The view given under EXPANSION_SCREEN is the content the presentation below must host.
        info.setOption(MirrorConfig.EXPANSION_SCREEN, view);
        mirror(info);
        // A display is added and then reconfigured, and the looper is idled so the mirror's
        // display handling runs before the dialog is checked.
        int display = ShadowDisplayManager.addDisplay("w480dp-h320dp");
        ShadowDisplayManager.changeDisplay(display, "w640dp-h480dp");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ExternalScreenPresentation && shown.isShowing());
        assertEquals(display, ((ExternalScreenPresentation) shown).getDisplay().getDisplayId());
        // The view's root is the presentation's decor view, so the app's own view is what the
        // secondary display shows.
        assertEquals(shown.getWindow().getDecorView(), view.getRootView());

        // Dropping box's connection leads to the weak-network toast and then to the presentation
        // being dismissed.
        box.drop();
        waitFor(() -> ShadowToast.showedToast(StringResource.getString(StringResource.NETWORK_WEAK)));
        waitFor(() -> !shown.isShowing());
    }

    @Test
    public void aRemovedMirrorDisplayLeavesNoLifecycleCallbackBehind() throws Exception {
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        ActivityController<Activity> owner = Robolectric.buildActivity(Activity.class).setup();
        info.setOption(MirrorConfig.EXPANSION_SCREEN, new TextView(owner.get()));
        mirror(info);
        int display = ShadowDisplayManager.addDisplay("w480dp-h320dp");
        ShadowDisplayManager.changeDisplay(display, "w640dp-h480dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDisplayManager.removeDisplay(display);
        shadowOf(Looper.getMainLooper()).idle();
        // The owning activity is destroyed after the display is removed, so any lifecycle callback
        // the presentation registered would still be listed.
        owner.pause().stop().destroy();
        // Reads the Application's private callback list by reflection; an entry whose class is
        // nested in ExternalScreenPresentation would mean it was left registered.
        List<?> callbacks = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks");
        assertFalse(callbacks.stream().anyMatch(c -> c.getClass().getEnclosingClass() == ExternalScreenPresentation.class));
    }
}
