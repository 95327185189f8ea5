/*
 * Runs the SDK's cloud features against a local CloudServer, whose root URL reaches the SDK
 * through a system property set before the host is bound. The features covered are short URLs, pin
 * codes, IM messages and mirroring into a relay room. The cloud mirror listener turns each
 * callback into a string in one shared list, which the tests poll until the expected entry
 * appears. The IM and mirror tests first wait for the session's uid to sign in to the server's IM.
 * After each test, playback is stopped, the property cleared and the server closed.
 */
package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.hpplay.sdk.source.api.ICloudMirrorPlayListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.cloud.CloudController;
import com.hpplay.sdk.source.common.cloud.CloudAPIManager;
import com.hpplay.sdk.source.common.store.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.CloudServer;
import standin.SdkHost;

/** Through the SDK's client: the cloud's endpoints, its IM messages and mirroring through its relay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LelinkSourceSDKCloudTest {
    /**
     * A copy-on-write list lets SDK threads add entries while the test's polling reads them.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();
    private final ICloudMirrorPlayListener cloudListener = new ICloudMirrorPlayListener() {
        @Override
        public void onCloudMirrorStart(boolean isSupport, String code, String msg, String resolution, String bps, String id) {
            heard.add("start " + isSupport + " " + msg + " " + resolution + " " + id);
        }

        @Override
        public void onCloudMirrorStop() {
            heard.add("stop");
        }

        @Override
        public void onCloudMessage(long type, String msg) {
            heard.add(type + " " + msg);
        }
    };
    private CloudServer cloud;
    private LelinkSourceSDK sdk;
    private String uid;

    @Before
    public void bind() throws Exception {
        cloud = new CloudServer();
        // Set before binding so the SDK starts out pointed at this server's root. It is cleared in
        // close so later tests do not see it.
        System.setProperty(CloudController.ROOT_PROPERTY, cloud.root);
        sdk = LelinkSourceSDK.getInstance();
        sdk.setCloudMirrorPlayListener(cloudListener);
        SdkHost.bind(RuntimeEnvironment.getApplication());
        uid = Session.getInstance().getUID();
    }

    @After
    public void close() throws Exception {
        sdk.stopPlay();
        System.clearProperty(CloudController.ROOT_PROPERTY);
        cloud.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        Wait.until(10000, done);
    }

    @Test
    public void shortUrlLeadsToThisDevicesQrPage() throws Exception {
        sdk.setCreateShortUrlListener(heard::add);
        sdk.createShortUrl();
        waitFor(() -> !heard.isEmpty());
        HttpURLConnection link = (HttpURLConnection) new URL((String) heard.get(0)).openConnection();
        // Redirects are not followed so the 302 and its Location can be inspected; the Location
        // must lead to the server's QR page for this uid.
        link.setInstanceFollowRedirects(false);
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, link.getResponseCode());
        assertTrue(link.getHeaderField("Location").startsWith(cloud.root + "/qr?id=" + uid + "&time="));
    }

    @Test
    public void pinCodeCreatedIsFoundAndAnUnknownOneIsNot() throws Exception {
        List<LelinkServiceInfo> found = new CopyOnWriteArrayList<>();
        sdk.setCreatePinCodeListener(heard::add);
        sdk.setParceResultListener((result, info) -> {
            heard.add(result);
            found.add(info);
        });
        sdk.createPinCode();
        // The first entry is the new pin code; parsing it adds the result as the second entry and
        // the found info alongside.
        waitFor(() -> heard.size() == 1);
        sdk.addPinCodeToLelinkServiceInfo((String) heard.get(0));
        waitFor(() -> heard.size() == 2);
        assertEquals(1, heard.get(1));
        // The result is 1, with an info that names this device: its uid and, as the name, the
        // build model.
        assertEquals(uid, found.get(0).getUid());
        assertEquals(Build.MODEL, found.get(0).getName());

        // An unknown code gives result 0 and a null info.
        sdk.addPinCodeToLelinkServiceInfo("12 34");
        waitFor(() -> heard.size() == 3);
        assertEquals(0, heard.get(2));
        assertNull(found.get(1));
    }

    @Test
    public void imMessageReachesTheCloudMirrorListener() throws Exception {
        waitFor(() -> cloud.imSignedIn(uid));
        assertTrue(cloud.sendIm(uid, 7, "hello"));
        waitFor(() -> heard.contains("7 hello"));
    }

    @Test
    public void authResultWithCode2SendsTheClientToTheServerTheImDnsNames() throws Exception {
        waitFor(() -> cloud.imSignedIn(uid));
        String old = CloudAPIManager.getImServer();
        // The server moves its IM. The wait holds until the manager's IM server changes and the
        // uid has signed in again.
        cloud.moveIm();
        waitFor(() -> !old.equals(CloudAPIManager.getImServer()) && cloud.imSignedIn(uid));
        assertEquals(cloud.imAddress(), CloudAPIManager.getImServer());
        // A message sent after the move still reaches the listener, through the new server.
        assertTrue(cloud.sendIm(uid, 8, "moved"));
        waitFor(() -> heard.contains("8 moved"));
    }

    @Test
    public void cloudMirrorSendsTheScreenIntoTheRelayRoomUntilTheCloudEndsIt() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // Registers tv-1 on the cloud with a name and IP before the SDK asks for it.
        cloud.register("tv-1", "Bedroom", "10.0.0.9");
        LelinkServiceInfo tv = new LelinkServiceInfo();
        tv.setUid("tv-1");
        tv.setIp("10.0.0.9");
        sdk.addCloudMirrorDevice(Collections.singletonList(tv));
        // Waits for one relay room with more than two frames in it and at least one report, so
        // every check below has data.
        waitFor(() -> cloud.rooms.size() == 1 && cloud.rooms.values().iterator().next().frames.get() > 2
                && !cloud.reports.isEmpty());
        CloudServer.Room room = cloud.rooms.values().iterator().next();
        // The room's sender is the uid with each dash turned into n, so "ab-cd" becomes "abncd".
        assertEquals(uid.replace("-", "n"), room.sender);
        assertEquals("start true ok 1920x1080 " + room.id, heard.get(0));
        assertEquals(5, sdk.getOption(1048626));
        // The first report went to /report/conn with code 701 and the TV's IP.
        assertEquals("/report/conn 701 10.0.0.9", cloud.reports.get(0).getString("path") + " "
                + cloud.reports.get(0).getInt("code") + " " + cloud.reports.get(0).getString("ip"));

        // When the cloud ends the room, the listener gets stop and the option falls back to 0.
        cloud.endRoom(room.id);
        waitFor(() -> heard.contains("stop"));
        assertEquals(0, sdk.getOption(1048626));
    }

    @Test
    public void relayLoginThatNeverCompletesFailsTheCloudMirror() throws Exception {
        // The relay never answers the login, so the mirror has to fail on its own.
        cloud.relayAnswering = false;
        cloud.register("tv-2", "Hall", "10.0.0.8");
        LelinkServiceInfo tv = new LelinkServiceInfo();
        tv.setUid("tv-2");
        sdk.setPlayListener((ILelinkPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILelinkPlayerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onError")) {
                        heard.add(args[0] + "," + args[1]);
                    }
                    return null;
                }));
        sdk.addCloudMirrorDevice(Collections.singletonList(tv));
        // The failure reaches the player listener as onError 211010, 211011, the only entry
        // recorded; the room exists but no sender ever joined.
        waitFor(() -> heard.contains("211010,211011"));
        assertEquals(1, heard.size());
        assertNull(cloud.rooms.values().iterator().next().sender);
        assertEquals(0, sdk.getOption(1048626));
    }
}
