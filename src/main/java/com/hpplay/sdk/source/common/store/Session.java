package com.hpplay.sdk.source.common.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.hpplay.sdk.source.bean.DebugTimestampBean;

import java.util.UUID;

/**
 * State of the SDK in this process: the install's UID (kept in preferences) and the debug flags.
 */
public class Session {
    private static final String PREFS = "lelink_session";
    private static final String KEY_UID = "uid";
    private static final Session sInstance = new Session();
    private String uid;
    private boolean debugTimestamp;
    private DebugTimestampBean debugTimestampBean;
    private boolean supportMirrorReconnect;

    public static void initSession(Context context) {
        // The UID is made once per install and read back on every later start.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            // apply writes in the background, but the field below is set at once, so this process
            // already uses the new UID.
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        // Until this has run, getUID and getPushUri return null.
        sInstance.uid = uid;
    }

    public static Session getInstance() {
        return sInstance;
    }

    public String getUID() {
        return uid;
    }

    public boolean getDebugTimestamp() {
        return debugTimestamp;
    }

    public void setDebugTimestamp(boolean debugTimestamp) {
        this.debugTimestamp = debugTimestamp;
    }

    public void setDebugTimestampBean(DebugTimestampBean debugTimestampBean) {
        this.debugTimestampBean = debugTimestampBean;
    }

    public DebugTimestampBean getDebugTimestampBean() {
        return debugTimestampBean;
    }

    public boolean isSupportMirrorReconnect() {
        return supportMirrorReconnect;
    }

    /** Set from the mirror receiver's answer to the info query. */
    public void setSupportMirrorReconnect(boolean supportMirrorReconnect) {
        this.supportMirrorReconnect = supportMirrorReconnect;
    }

    /** This sender as named in the metadata of pushed media: "uuid:" and the UID. */
    public String getPushUri() {
        // A uid "abc" gives "uuid:abc".
        return uid == null ? null : "uuid:" + uid;
    }
}
