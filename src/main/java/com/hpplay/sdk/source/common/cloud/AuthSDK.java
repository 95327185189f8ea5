package com.hpplay.sdk.source.common.cloud;

import com.hpplay.sdk.source.log.HpplayLog;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's sign-in to the cloud, a service that is not rebuilt here: it signs
 * nothing in and gates nothing. It keeps the one call the message client makes: refreshing the
 * IM server's address from the cloud's IM DNS.
 */
public class AuthSDK {
    private static final String TAG = "AuthSDK";
    private static final AuthSDK sInstance = new AuthSDK();
    /** The stand-in can verify no app's key, so its answer is always: not signed in. */
    public static final int AUTH_REFUSED = 0;

    public static AuthSDK getInstance() {
        return sInstance;
    }

    /** The SDK's sign-in at start, answered by this stand-in; the auth listener hears it. */
    public int auth(String appId, String appSecret) {
        // The arguments are not read, and the answer is always AUTH_REFUSED (0).
        return AUTH_REFUSED;
    }

    /** Asks the IM DNS where the IM server is now and keeps its answer ("host:port"). */
    public void updateIMRootUrl() {
        // This blocks the calling thread on the network for up to the connect and read timeouts.
        try {
            JSONObject answer = CloudHttp.request(CloudAPIManager.getImDNSUrl(), null);
            // Only code 0 replaces the address; a missing code counts as -1 and keeps the old one.
            // A missing "server" throws and is logged.
            if (answer.optInt("code", -1) == 0) {
                CloudAPIManager.updateImServer(answer.getString("server"));
            }
        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
        }
    }
}
