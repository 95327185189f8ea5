package com.ex.paicast.screenassistant.model;

/**
 * A TV box on the network, known by its name and IP.
 */
public class DeviceEntity {
    private String name;
    private String ip;
    /**
     * Starts false and only setConnected changes it. Name and ip cannot change after construction.
     */
    private boolean connected;

    public DeviceEntity(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
