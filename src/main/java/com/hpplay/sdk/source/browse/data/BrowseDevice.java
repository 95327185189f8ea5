/*
 * Immutable pair of a receiver's ip and cloud uid, handed to CloudMirrorRtspClient for a cloud
 * mirror.
 */
package com.hpplay.sdk.source.browse.data;

public class BrowseDevice {
    private String ip;
    private String uid;

    public BrowseDevice(String ip, String uid) {
        this.ip = ip;
        this.uid = uid;
    }

    public String getIp() {
        return ip;
    }

    public String getUid() {
        return uid;
    }
}
