// Stand-in for WifiUtils (com.thanosfisherman.wifiutils), which no registry serves: joins a Wi-Fi network
// through WifiManager and polls the connection until it is on that network or the timeout passes.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

/** The builder: withContext(...).connectWith(ssid, password).setTimeout(ms).onConnectionResult(l).start(). */
public final class WifiUtils {
    private static final long DEFAULT_TIMEOUT_MS = 30000;
    private static final long POLL_MS = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private String ssid;
    private String password;
    private long timeoutMs = DEFAULT_TIMEOUT_MS;
    private ConnectionSuccessListener listener;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context.getApplicationContext());
    }

    public boolean isWifiConnected() {
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** An empty password means an open network. */
    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        timeoutMs = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    /** Adds and enables the network, then reports on the main thread. */
    public void start() {
        if (ssid == null || ssid.isEmpty()) {
            report(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        // This stub sets up only open or WPA/WPA2 personal networks and does no scan first;
        // WifiUtils itself scans for the SSID, takes the security type from the scan result and
        // fails when the network is not found.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        // Android documents that addNetwork always returns -1 for apps targeting Android 10 or
        // later, so this stub then reports COULD_NOT_CONNECT; WifiUtils itself uses a network
        // specifier on those versions.
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true) || !wifiManager.reconnect()) {
            report(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        final long deadline = SystemClock.uptimeMillis() + timeoutMs;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (isConnectedTo(ssid)) {
                    report(null);
                } else if (SystemClock.uptimeMillis() >= deadline) {
                    report(ConnectionErrorCode.TIMEOUT_OCCURRED);
                } else {
                    main.postDelayed(this, POLL_MS);
                }
            }
        });
    }

    private boolean isConnectedTo(String name) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (!isWifiConnected() || info == null || info.getSSID() == null) {
            return false;
        }
        String current = info.getSSID();
        if (current.length() > 1 && current.startsWith("\"") && current.endsWith("\"")) {
            current = current.substring(1, current.length() - 1);
        }
        return name.equals(current);
    }

    /** null means success. */
    private void report(final ConnectionErrorCode error) {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.success();
            } else {
                listener.failed(error);
            }
        });
    }
}
