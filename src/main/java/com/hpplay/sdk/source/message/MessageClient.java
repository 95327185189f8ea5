/*
 * Adapts the base message client for this SDK by logging connection, heartbeat and message events,
 * passing opt-tagged messages to one optional listener, and asking AuthSDK to refresh the IM root
 * URL when an auth reply carries the matching code. The base class drives these callbacks, and
 * this class only keeps the listener.
 */
package com.hpplay.sdk.source.message;

import android.text.TextUtils;

import com.hpplay.sdk.source.common.cloud.AuthSDK;
import com.hpplay.sdk.source.log.SourceLog;

import org.json.JSONObject;

public class MessageClient extends BaseMessageClient {
    private final String tag = "MessageClient";

    private final int codeRefreshImRoot = 2;

    /**
     * Null until setListener is called, so messages that arrive earlier are only logged.
     */
    private MessageListener listener;

    public MessageClient(String bindKey, int userID, String account, String prefix, String token) {
        super(bindKey, userID, account, prefix, token);
    }

    @Override
    protected void onMessageAll(Long from, Long to, Long time, Long opt, Long sequence, String msg) {
        SourceLog.info(tag, "messageReceived all");
    }

    @Override
    protected void onMessageSimple(String msg) {
        SourceLog.info(tag, "messageReceived simple");
    }

    @Override
    protected void onMessage(long opt, String msg) {
        SourceLog.debug(tag, "messageReceived opt: " + opt + "  msg: " + msg);
        if (listener != null) {
            listener.onMsg(opt, msg);
        }
    }

    @Override
    protected void onHeartBeat() {
        SourceLog.debug(tag, "heartBeatReceived");
    }

    @Override
    protected void onAuthResult(String result) {
        SourceLog.info(tag, "authResult,result: " + result);
        // A null or empty reply skips parsing entirely.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optInt yields 0 when "code" is absent or not numeric, so such replies never
                // trigger a refresh.
                int code = jsonObject.optInt("code");
                SourceLog.info(tag, "authResult,code: " + code);
                // code 2 means the IM root url has to be refreshed
                if (code == codeRefreshImRoot) {
                    AuthSDK.getInstance().updateIMRootUrl();
                }
            } catch (Exception e) {
                // Malformed JSON is logged and swallowed, leaving the root URL unchanged.
                SourceLog.exception(tag, e);
            }
        }
    }

    @Override
    protected void onConnected(boolean reConnected) {
        SourceLog.info(tag, "connected");
    }

    @Override
    protected void onDisconnected() {
        SourceLog.info(tag, "disconnected");
    }

    /**
     * Replaces any earlier listener, and passing null stops forwarding.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }
}
