/*
 * Discovers Contants.SERVICE_TYPE services on the local network and turns jmDNS events into
 * onServiceAdded and onServiceRemoved calls on a ServiceCallback. The constructor queues the first
 * discovery on the worker thread. There it takes a multicast lock, creates JmDNS on the Wi-Fi
 * address when one is known, and registers this object as listener. jmDNS then calls serviceAdded,
 * which asks for resolution, and serviceResolved, which stores the info in resolved and posts it
 * to the main thread. serviceRemoved takes the stored info back out for the removal post.
 * stopDiscovery drops pending posts through the stopped flag, then closes jmDNS and releases the
 * lock on the worker.
 */
package com.ex.paicast.screenassistant.manager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ex.paicast.screenassistant.interfaces.ServiceCallback;
import com.ex.paicast.screenassistant.utils.Contants;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Looks for boxes advertising Contants.SERVICE_TYPE with jmDNS. Network work runs on one
 * background thread; results reach the callback on the main thread. Discovery starts at once.
 */
public class MdnsManager implements ServiceListener {
    private static final String TAG = "MdnsManager";
    private final Context context;
    private final ServiceCallback callback;
    /**
     * jmDNS and multicastLock are read and written only inside tasks on this one thread, so they
     * need no locking.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Resolved services by name: a removal event carries no addresses, so the info resolved
    // earlier is handed on instead.
    private final Map<String, ServiceInfo> resolved = new ConcurrentHashMap<>();
    private WifiManager.MulticastLock multicastLock;
    private JmDNS jmDNS;
    /**
     * Written on the caller's thread in stopDiscovery and read on the main thread inside posted
     * runnables, hence volatile.
     */
    private volatile boolean stopped;

    public MdnsManager(Context context, ServiceCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        discoverServices();
    }

    /**
     * The first call starts listening; later calls report again every service on the network now.
     */
    public void discoverServices() {
        worker.execute(() -> {
            try {
                if (jmDNS == null) {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    multicastLock = wifi.createMulticastLock(TAG);
                    // With reference counting off, the single release in stopDiscovery frees the
                    // lock whatever number of acquires came before.
                    multicastLock.setReferenceCounted(false);
                    multicastLock.acquire();
                    // getIpAddress gives 0 when there is no address; JmDNS.create() then picks an
                    // interface itself.
                    int ip = wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
                    // The int holds the first octet in its lowest byte, so bytes are taken low to
                    // high: 0x0101A8C0 becomes 192.168.1.1.
                    jmDNS = ip == 0 ? JmDNS.create() : JmDNS.create(InetAddress.getByAddress(new byte[]{
                            (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)}));
                    jmDNS.addServiceListener(Contants.SERVICE_TYPE, this);
                } else {
                    // Each listed service goes through added again, so it is stored anew and
                    // reported as added even if it was reported before.
                    for (ServiceInfo info : jmDNS.list(Contants.SERVICE_TYPE)) {
                        added(info);
                    }
                }
            } catch (IOException e) {
                // Failure leaves jmDNS null, so the next call takes the creation branch again.
                Log.w(TAG, "mDNS discovery failed", e);
            }
        });
    }

    public void stopDiscovery() {
        // Set before queueing, so results already waiting on the main thread are dropped at once.
        stopped = true;
        worker.execute(() -> {
            if (jmDNS != null) {
                // The listener is taken off before close, so no events arrive during close.
                jmDNS.removeServiceListener(Contants.SERVICE_TYPE, this);
                try {
                    jmDNS.close();
                } catch (IOException e) {
                    Log.w(TAG, "closing mDNS failed", e);
                }
                jmDNS = null;
            }
            if (multicastLock != null) {
                multicastLock.release();
            }
        });
        // shutdown lets the queued close task run but rejects any later execute, so
        // discoverServices must not be called after this.
        worker.shutdown();
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        // The added event carries no addresses yet; resolution is requested here and its result
        // arrives through serviceResolved.
        event.getDNS().requestServiceInfo(event.getType(), event.getName());
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        added(event.getInfo());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        // Removal uses the info resolved earlier, which has the addresses; a service never
        // resolved falls back to the event's own info.
        ServiceInfo info = resolved.remove(event.getName());
        post(info != null ? info : event.getInfo(), false);
    }

    private void added(ServiceInfo info) {
        // Keyed by name, so resolving the same name again replaces the earlier info and posts it
        // once more.
        resolved.put(info.getName(), info);
        post(info, true);
    }

    private void post(ServiceInfo info, boolean added) {
        mainHandler.post(() -> {
            // Checked when the runnable runs, not when it is posted, so posts queued before
            // stopDiscovery are dropped too.
            if (stopped) {
                return;
            }
            if (added) {
                callback.onServiceAdded(info);
            } else {
                callback.onServiceRemoved(info);
            }
        });
    }
}
