package com.hpplay.sdk.source.common.cloud;

public class SourceDataReport {
    private static final SourceDataReport sInstance = new SourceDataReport();

    public static SourceDataReport getInstance() {
        return sInstance;
    }

    public void onConnect(int protocol, int type, int code, long time, String sessionId, String ip, String uid,
                          int result, String extra) {
    }
}
