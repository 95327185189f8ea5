package com.hpplay.sdk.source.browse.api;

/**
 * A receiver found by browsing. types lists its protocols, such as "Lelink".
 */
public class LelinkServiceInfo {
    private String ip;
    private String types;

    public String getIp() {
        return ip;
    }

    public String getTypes() {
        return types;
    }
}
