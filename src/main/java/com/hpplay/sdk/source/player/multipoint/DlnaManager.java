package com.hpplay.sdk.source.player.multipoint;

import com.hpplay.cybergarage.upnp.Device;
import com.hpplay.cybergarage.upnp.event.EventListener;
import com.hpplay.sdk.source.log.HpplayLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UPnP control point: loads a renderer's Device from its description URL and keeps the event
 * listeners. Renderer state is read by polling; no event subscription is made.
 */
public class DlnaManager {
    private static final String TAG = "DlnaManager";
    private static final DlnaManager sInstance = new DlnaManager();
    /**
     * Copy-on-write, so listeners can be added or removed from any thread without locking.
     */
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    public static DlnaManager getInstance() {
        return sInstance;
    }

    /** The device described at location (HTTP GET), or null when it can't be read. */
    public Device getDevice(String location) {
        // Returns null at once, without any network access.
        if (location == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            // The connect and each read give up after 5 s, so a dead receiver does not block the
            // caller's thread indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Stops at end of stream (-1). The buffer is never empty, so read does not return
                // 0 while data remains.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return new Device(location, out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            HpplayLog.error(TAG, e);
            return null;
        }
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Always false, so no renderer events ever arrive by subscription.
     */
    public boolean subscribe(Device device) {
        return false;
    }

    public void release() {
        eventListeners.clear();
    }
}
