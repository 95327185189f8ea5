/*
 * The same three cloud mirror callbacks as CloudMirrorPlayListener: start with details, stop,
 * messages.
 */
package com.hpplay.sdk.source.api;

public interface ICloudMirrorPlayListener {

    void onCloudMirrorStart(boolean isSupport, String code, String msg, String resolution, String bps, String id);

    void onCloudMirrorStop();

    void onCloudMessage(long type, String msg);
}
