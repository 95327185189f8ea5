/*
 * Holds one Wi-Fi network for a box: a row id, the SSID and its password, all set by the
 * constructor and changeable later.
 */
package com.ex.paicast.screenassistant.model;

/**
 * A Wi-Fi network given to a box, kept in CONNECTED_WIFI_ENTITY.
 */
public class ConnectedWifiEntity {
    /**
     * A boxed Long, so the id may be null, unlike the two strings' key role.
     */
    private Long id;
    private String ssid;
    private String password;

    public ConnectedWifiEntity(Long id, String ssid, String password) {
        this.id = id;
        this.ssid = ssid;
        this.password = password;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
