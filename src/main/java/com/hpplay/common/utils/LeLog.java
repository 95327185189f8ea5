/*
 * Short static aliases that forward to HpplayLog's info and warn; the throwable-only form uses the
 * throwable's text as message.
 */
package com.hpplay.common.utils;

import com.hpplay.sdk.source.log.HpplayLog;

public class LeLog extends HpplayLog {

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void w(String tag, Throwable t) {
        warn(tag, String.valueOf(t), t);
    }

    public static void w(String tag, String msg, Throwable t) {
        warn(tag, msg, t);
    }
}
