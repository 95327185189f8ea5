package com.hpplay.sdk.source.browse.api;

/**
 * A receiver found by browsing. types lists its protocols, such as "Lelink".
 */
public class LelinkServiceInfo {
    /**
     * Browsing fills name, ip, port, types and location and leaves uid null. A pin-code lookup
     * fills uid, name and ip and leaves port 0 and types null.
     */
    private String name;
    private String ip;
    private int port;
    private String types;
    private String location;
    private String uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    /** The description URL of the receiver's DLNA renderer (UPnP LOCATION), or null. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** The receiver's id at the cloud (a receiver found by pin code), or null. */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
