/*
 * Reads and writes ints and booleans in one private settings file, which each call looks up again
 * by name.
 */
package com.ex.paicast.screenassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file; MirrorSettingActivity writes what LeMirrorUtils reads.
 */
public class SharePreferenceUtils {
    private static final String FILE_NAME = "screen_assistant";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    /**
     * apply writes to disk in the background, but the next get already sees the new value.
     */
    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
