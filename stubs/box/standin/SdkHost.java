/*
 * Stand-in for Android's part of binding the SDK's service in this host: Robolectric creates
 * LelinkSdkService, and the binder its onBind returns is handed to the ServiceConnection that
 * LelinkSourceSDK bound. Nothing more.
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.process.LelinkSdkService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.LinkedHashSet;

public final class SdkHost {

    private SdkHost() {
    }

    /** Creates the service, connects the SDK's bound connections to its binder and returns it. */
    public static LelinkSdkService bind(Application app) {
        Intent intent = new Intent(app, LelinkSdkService.class);
        LelinkSdkService service = Robolectric.buildService(LelinkSdkService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        ComponentName name = new ComponentName(app, LelinkSdkService.class);
        for (ServiceConnection connection : new LinkedHashSet<>(Shadows.shadowOf(app).getBoundServiceConnections())) {
            // Chosen by class name; Android delivers to each connection bound to this service.
            if (connection.getClass().getName().startsWith(LelinkSourceSDK.class.getName())) {
                connection.onServiceConnected(name, binder);
            }
        }
        return service;
    }
}
