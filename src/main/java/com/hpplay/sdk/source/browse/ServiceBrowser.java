/*
 * start creates a single JmDNS instance bound to the Wi-Fi address under a multicast lock, and
 * subscribes this object to SERVICE_TYPE. JmDNS then calls serviceAdded, serviceRemoved and
 * serviceResolved on its own threads, and these update the shared found map under this object's
 * lock. report copies the map under the lock and calls the listener outside it. stop drops the
 * instance, the map and the lock, and events still arriving from the closed instance are ignored.
 */
package com.hpplay.sdk.source.browse;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.log.HpplayLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Finds screen receivers over mDNS on the Wi-Fi network's address. A receiver advertises
 * SERVICE_TYPE, and its TXT record "types" lists the protocols it speaks, such as "Lelink". Each
 * change of the found list is reported whole to the browse listener.
 */
public class ServiceBrowser implements ServiceListener {
    private static final String TAG = "ServiceBrowser";
    public static final String SERVICE_TYPE = "_screencast._tcp.local.";
    public static final int BROWSE_SUCCESS = 1;
    /**
     * Keyed by service name. LinkedHashMap keeps first-resolution order, and replacing an existing
     * key keeps its place, so reports list receivers in the order they first appeared.
     */
    private final Map<String, LelinkServiceInfo> found = new LinkedHashMap<>();
    private JmDNS jmDNS;
    private WifiManager.MulticastLock multicastLock;
    private IBrowseListener listener;

    /** The first call starts listening; later calls report the receivers found so far again. */
    public void start(Context context, IBrowseListener listener) {
        synchronized (this) {
            this.listener = listener;
            if (jmDNS == null) {
                try {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    multicastLock = wifi.createMulticastLock(TAG);
                    // Not reference counted, so the single release in stop frees the lock however
                    // often it was acquired.
                    multicastLock.setReferenceCounted(false);
                    multicastLock.acquire();
                    // A missing connection info yields 0, which means no Wi-Fi address.
                    int ip = wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
                    jmDNS = ip == 0 ? JmDNS.create() : JmDNS.create(InetAddress.getByAddress(new byte[]{
                            (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)}));
                    jmDNS.addServiceListener(SERVICE_TYPE, this);
                } catch (IOException e) {
                    // On failure jmDNS stays null, so the next start tries again.
                    HpplayLog.warn(TAG, "browse failed", e);
                }
                // Nothing can have been found yet on a fresh start, so there is nothing to report.
                return;
            }
        }
        // Called outside the lock so the listener never runs while holding this object's monitor.
        report();
    }

    public void stop() {
        JmDNS dns;
        synchronized (this) {
            // The instance is swapped out under the lock; serviceResolved compares event.getDNS()
            // with jmDNS, so events from the old instance are dropped from this point on.
            dns = jmDNS;
            jmDNS = null;
            found.clear();
            if (multicastLock != null) {
                multicastLock.release();
            }
        }
        if (dns != null) {
            dns.removeServiceListener(SERVICE_TYPE, this);
            try {
                dns.close();
            } catch (IOException e) {
                HpplayLog.warn(TAG, "closing mDNS failed", e);
            }
        }
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        // An added event carries no address or TXT data; this asks JmDNS to resolve the service,
        // and the result comes back through serviceResolved.
        event.getDNS().requestServiceInfo(event.getType(), event.getName());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        synchronized (this) {
            // Removing a name that was never stored reports nothing.
            if (found.remove(event.getName()) == null) {
                return;
            }
        }
        report();
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        ServiceInfo info = event.getInfo();
        String types = info.getPropertyString("types");
        // Services without a "types" TXT entry or without an IPv4 address are skipped; only the
        // first IPv4 address is used.
        if (types == null || info.getInet4Addresses().length == 0) {
            return;
        }
        LelinkServiceInfo receiver = new LelinkServiceInfo();
        receiver.setName(info.getName());
        receiver.setIp(info.getInet4Addresses()[0].getHostAddress());
        receiver.setPort(info.getPort());
        receiver.setTypes(types);
        receiver.setLocation(info.getPropertyString("location"));
        synchronized (this) {
            LelinkServiceInfo old = found.get(info.getName());
            // Drops events from a replaced or closed instance, and repeats whose ip, port and
            // types match the stored entry; a change in location alone does not update the stored
            // receiver.
            if (event.getDNS() != jmDNS || old != null && old.getIp().equals(receiver.getIp())
                    && old.getPort() == receiver.getPort() && old.getTypes().equals(receiver.getTypes())) {
                return;
            }
            found.put(info.getName(), receiver);
        }
        report();
    }

    /**
     * Copies the listener and receivers under the lock and calls out after releasing it. An empty
     * list is never sent, so the listener is not told when the last receiver leaves.
     */
    private void report() {
        IBrowseListener current;
        List<LelinkServiceInfo> infos;
        synchronized (this) {
            current = listener;
            infos = new ArrayList<>(found.values());
        }
        if (current != null && !infos.isEmpty()) {
            current.onBrowse(BROWSE_SUCCESS, infos);
        }
    }
}
