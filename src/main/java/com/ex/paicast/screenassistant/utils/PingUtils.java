/*
 * Checks whether a host answers by running the system ping command and reading its exit status.
 */
package com.ex.paicast.screenassistant.utils;

import android.util.Log;

public class PingUtils {
    private static final String TAG = "ping";

    //host可以是Ip,也可以是域名
    public static boolean ping(String host) {
        boolean res = false;
        // Sends three echo requests with a 5-second deadline; waitFor blocks the calling thread
        // until ping exits.
        String ping = "ping -c 3 -w 5 " + host;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(ping);
            if (process != null) {
                int status = process.waitFor();
                // Only exit status 0 counts as a reply; other statuses and any exception leave res
                // false.
                if (0 == status) {
                  res = true;
                }
            } else {
                Log.e(TAG, "ping fail:process is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return res;
    }
}
