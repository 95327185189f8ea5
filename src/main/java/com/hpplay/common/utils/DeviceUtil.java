package com.hpplay.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceUtil {

    /** The Wi-Fi interface's MAC address, or null without Wi-Fi. */
    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Also null when the Wi-Fi service or its connection info is missing.
        return wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
    }
}
