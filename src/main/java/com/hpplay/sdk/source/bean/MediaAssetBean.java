/*
 * Exposes a pushed media item's name, id, actor, cover art URI, size, duration and resolution
 * through getters only. The class has no setter or constructor that assigns them.
 */
package com.hpplay.sdk.source.bean;

/**
 * Metadata of pushed media (LelinkPlayerInfo.getMediaAsset()).
 */
public class MediaAssetBean {
    private String name;
    private String id;
    private String actor;
    private String albumArtURI;
    private long size;
    private long duration;
    private String resolution;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getActor() {
        return actor;
    }

    public String getAlbumArtURI() {
        return albumArtURI;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }
}
