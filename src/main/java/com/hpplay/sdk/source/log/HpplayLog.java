/*
 * Each level method writes to android.util.Log first and then passes the same level, tag and text
 * to toCallback; the forms that take a Throwable add its stack trace text after the message for
 * the callback. The callback is read once into a local, so a concurrent setLogCallback(null)
 * cannot null it mid-call, and anything it throws is logged under the HpplayLog tag and swallowed.
 */
package com.hpplay.sdk.source.log;

import android.util.Log;

import com.hpplay.sdk.source.LogCallback;

/**
 * The SDK's log facade over android.util.Log. SdkLog, SourceLog and LeLog are the same facade
 * under the names other files import. While a LogCallback is set, every line also goes to it.
 */
public class HpplayLog {
    /**
     * volatile so a callback set on one thread is seen by every logging thread.
     */
    private static volatile LogCallback logCallback;

    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    private static void toCallback(int level, String tag, String msg, Throwable t) {
        LogCallback callback = logCallback;
        if (callback != null) {
            try {
                callback.onLog(level, tag, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
            } catch (Exception e) {
                Log.w("HpplayLog", "log callback failed", e);
            }
        }
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        toCallback(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        toCallback(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
        toCallback(Log.WARN, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        toCallback(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable t) {
        // String.valueOf keeps a null Throwable from failing here; the logged text then reads
        // "null".
        Log.e(tag, String.valueOf(t), t);
        toCallback(Log.ERROR, tag, String.valueOf(t), t);
    }

    public static void exception(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }
}
