package com.hpplay.sdk.source.bean;

public class MirrorInfoBean {
    private int fullScreenType;
    private String uri;
    private int width;
    private int height;
    private String roomId;
    private String sessionId;
    private String connectSessionId;

    public int getFullScreenType() {
        return fullScreenType;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getConnectSessionId() {
        return connectSessionId;
    }
}
