package com.hpplay.sdk.source.process;

import com.hpplay.sdk.source.AuthListener;
import com.hpplay.sdk.source.bean.DebugTimestampBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.cloud.AuthSDK;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.DebugAVData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's sign-in at start and what it tells about itself (getSDKInfos): the app, this install's
 * UID, the sign-in result, the system-app flag, the mirror state and the connected receivers; with
 * debug also the debug flags and the debug timestamps recorded while mirroring.
 */
class SdkInfos {
    private static final String TAG = "SdkInfos";
    private volatile String appId;
    /**
     * Volatile, so a thread calling get or reportAuth after init sees what init wrote.
     */
    private volatile int authResult;

    void init(String appId, String appSecret) {
        this.appId = appId;
        // Runs on the caller's thread; until it returns, authResult stays 0.
        authResult = AuthSDK.getInstance().auth(appId, appSecret);
    }

    void reportAuth(AuthListener listener) {
        try {
            // A listener exception is logged, not passed back to the caller.
            listener.onAuthResult(authResult, Session.getInstance().getUID());
        } catch (Exception e) {
            HpplayLog.error(TAG, e);
        }
    }

    String get(LelinkSdkManager manager, int debug) {
        JSONObject infos = new JSONObject();
        try {
            JSONArray connects = new JSONArray();
            for (LelinkServiceInfo info : manager.getConnectInfos()) {
                connects.put(info.getIp());
            }
            // org.json drops a key whose value is null, so appId is left out before init.
            infos.put("appId", appId).put("uid", Session.getInstance().getUID()).put("auth", authResult)
                    .put("systemApp", manager.getOption(1048617) == 1)
                    .put("mirrorState", manager.getOption(1048626)).put("connects", connects);
            // Any non-zero debug adds the debug fields.
            if (debug != 0) {
                DebugTimestampBean bean = Session.getInstance().getDebugTimestampBean();
                infos.put("debugMode", DebugAVData.isDebug())
                        .put("debugTimestamp", Session.getInstance().getDebugTimestamp())
                        .put("timestamps", bean == null ? new JSONArray() : new JSONArray(bean.getTimestamps()));
            }
        } catch (JSONException e) {
            HpplayLog.error(TAG, e);
        }
        return infos.toString();
    }
}
