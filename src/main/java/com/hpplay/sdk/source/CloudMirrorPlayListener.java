/*
 * Cloud mirror callbacks: start with support flag and details, stop, and typed messages.
 */
package com.hpplay.sdk.source;

public interface CloudMirrorPlayListener {

    void onCloudMirrorStart(boolean isSupport, String code, String msg, String resolution, String bps, String id);

    void onCloudMirrorStop();

    void onCloudMessage(long type, String msg);
}
