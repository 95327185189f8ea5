/*
 * Stand-in for the TV box's mDNS advertisement (a device): registers the box under its name as
 * Contants.SERVICE_TYPE on this machine (127.0.0.1) with jmDNS, and unregisters it when the box
 * goes away, so listeners see it leave. onThisWifi puts the phone's Wi-Fi on the same address,
 * which is where the app's MdnsManager listens.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ex.paicast.screenassistant.utils.Contants;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class BoxMdns implements Closeable {
    public static final String HOST = "127.0.0.1";
    private final JmDNS jmDNS;
    private final ServiceInfo info;

    /** Starts advertising the box called name whose CGI server listens on port. */
    public BoxMdns(String name, int port) throws IOException {
        jmDNS = JmDNS.create(InetAddress.getByName(HOST), "box");
        info = ServiceInfo.create(Contants.SERVICE_TYPE, name, port, "");
        jmDNS.registerService(info);
    }

    /** The box goes away: its goodbye tells listeners that it left. */
    @Override
    public void close() throws IOException {
        jmDNS.unregisterService(info);
        jmDNS.close();
    }

    /** The phone is on the box's Wi-Fi network, with this machine's address on it. */
    public static void onThisWifi(Context context) throws IOException {
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setInetAddress(InetAddress.getByName(HOST));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }
}
