package com.hpplay.sdk.source.browse.data;

public class BrowseDevice {
    private String ip;
    private String uid;

    public String getIp() {
        return ip;
    }

    public String getUid() {
        return uid;
    }
}
