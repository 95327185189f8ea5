/*
 * Checks the client's half of binding. The bind callback fires once, with true, only when SdkHost
 * connects the service, not on the looper's own binderless connection. After that, calls made on
 * the service's browse and player callbacks reach the app's listeners unchanged. The browse list
 * arrives as the same instance, and player events keep their order.
 */
package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.SdkHost;

/** The client binds the service and the app's listeners are reached through its wrappers. */
@RunWith(RobolectricTestRunner.class)
public class LelinkSourceSDKBindTest {

    @Test
    public void bindDeliversCallbackAndWrapsAppListeners() {
        Application app = RuntimeEnvironment.getApplication();
        LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
        List<Object> bound = new ArrayList<>();
        List<List<LelinkServiceInfo>> browsed = new ArrayList<>();
        List<String> played = new ArrayList<>();
        sdk.bindSdk(app, "", "", bound::add);
        sdk.setBrowseResultListener((type, infos) -> browsed.add(infos));
        // A proxy turns each player callback into its name and argument text, so onInfo(300005,
        // "info") becomes "onInfo[300005, info]".
        sdk.setPlayListener((ILelinkPlayerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILelinkPlayerListener.class},
                (proxy, method, args) -> {
                    played.add(method.getName() + Arrays.toString(args));
                    return null;
                }));

        // Robolectric's own onServiceConnected carries no binder; the client ignores it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bound.isEmpty());

        LelinkSdkService service = SdkHost.bind(app);
        assertEquals(Collections.singletonList(true), bound);

        List<LelinkServiceInfo> infos = Collections.singletonList(new LelinkServiceInfo());
        service.browseCallback.onBrowse(1, infos);
        // The list is the same instance, not a copy: it is handed over as received.
        assertSame(infos, browsed.get(0));

        service.playerCallback.onInfo(300005, "info");
        service.playerCallback.onError(211010, 211011);
        assertEquals(Arrays.asList("onInfo[300005, info]", "onError[211010, 211011]"), played);
        // With nothing mirrored, option 1048626 reads 0.
        assertEquals(0, sdk.getOption(1048626));
    }
}
