package com.hpplay.sdk.source.message;

import com.hpplay.sdk.source.log.HpplayLog;

class SourceLog extends HpplayLog {

    static void f(String tag, String msg) {
        info(tag, msg);
    }

    static void d(String tag, String msg) {
        debug(tag, msg);
    }

    static void b(String tag, Throwable t) {
        exception(tag, t);
    }
}
