/*
 * Sends one JSON body per reported connection to the report address, posting it on a new thread so
 * the caller returns at once. Failures are only logged, and the server's answer is not read.
 */
package com.hpplay.sdk.source.common.cloud;

import com.hpplay.sdk.source.log.HpplayLog;

import org.json.JSONObject;

/**
 * Reports the SDK's connections to the cloud's report endpoint, in the background.
 */
public class SourceDataReport {
    private static final String TAG = "SourceDataReport";
    private static final SourceDataReport sInstance = new SourceDataReport();

    public static SourceDataReport getInstance() {
        return sInstance;
    }

    public void onConnect(final int protocol, final int type, final int code, final long time, final String sessionId,
                          final String ip, final String uid, final int result, final String extra) {
        // Read on the caller's thread; a null address means nothing is sent.
        final String url = CloudAPIManager.getReportConn();
        if (url == null) {
            return;
        }
        CloudHttp.async(new Runnable() {
            @Override
            public void run() {
                try {
                    // With org.json, putting a null value leaves that key out, so a null session,
                    // ip, uid or extra is simply absent from the body.
                    CloudHttp.request(url, new JSONObject().put("protocol", protocol).put("type", type)
                            .put("code", code).put("time", time).put("session", sessionId).put("ip", ip)
                            .put("uid", uid).put("result", result).put("extra", extra));
                } catch (Exception e) {
                    HpplayLog.exception(TAG, e);
                }
            }
        });
    }
}
