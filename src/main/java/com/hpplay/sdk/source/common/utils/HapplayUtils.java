package com.hpplay.sdk.source.common.utils;

import android.content.Context;

import com.hpplay.sdk.source.utils.SdkContextManager;

import java.util.Locale;

public class HapplayUtils {

    /**
     * A UPnP time "H:MM:SS" (or "MM:SS"), seconds possibly with a fraction, in milliseconds; -1 for
     * empty, "NOT_IMPLEMENTED" or other text that is not such a time.
     */
    public static long formatToMillis(String time) {
        if (time == null || time.trim().isEmpty()) {
            return -1;
        }
        String[] fields = time.trim().split(":");
        // A single number such as "42" is rejected, as are more than three fields.
        if (fields.length < 2 || fields.length > 3) {
            return -1;
        }
        double seconds = 0;
        try {
            for (String field : fields) {
                // Each field shifts the total by 60: "1:02:03.5" is (1*60+2)*60+3.5 = 3723.5 s,
                // which is 3723500 ms.
                seconds = seconds * 60 + Double.parseDouble(field);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return Math.round(seconds * 1000);
    }

    /** Milliseconds as the UPnP time "HH:MM:SS". */
    public static String millisToFormat(long millis) {
        // Negative input becomes 0. Hours do not wrap: 90000000 ms gives "25:00:00".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static Context getApplication() {
        return SdkContextManager.getInstance().getContext();
    }
}
