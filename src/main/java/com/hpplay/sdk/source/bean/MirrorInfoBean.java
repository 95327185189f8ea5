/*
 * An immutable description of one mirror session: fullscreen type, stream URI, frame width and
 * height, room id and two session ids, all fixed at construction.
 */
package com.hpplay.sdk.source.bean;

public class MirrorInfoBean {
    private int fullScreenType;
    private String uri;
    private int width;
    private int height;
    private String roomId;
    /**
     * CloudController passes the same random UUID as both sessionId and connectSessionId, and the
     * mirror config's video size as width and height.
     */
    private String sessionId;
    private String connectSessionId;

    /** uri: where the session's stream goes (the cloud relay's "host:port"). */
    public MirrorInfoBean(int fullScreenType, String uri, int width, int height, String roomId, String sessionId,
                          String connectSessionId) {
        this.fullScreenType = fullScreenType;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.connectSessionId = connectSessionId;
    }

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
