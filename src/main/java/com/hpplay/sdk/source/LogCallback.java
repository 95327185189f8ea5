package com.hpplay.sdk.source;

/**
 * Registered through SdkServiceInterface.setLogCallback.
 */
public interface LogCallback {

    /** One log line of the SDK; level is android.util.Log's priority. */
    void onLog(int level, String tag, String msg);
}
