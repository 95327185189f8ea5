/*
 * Carries what a play or mirror request needs: the target receiver, bitrate, resolution and audio
 * output levels, the media type, and a URL or local source. It also holds a start position, a
 * media asset and integer-keyed options. It is a plain holder with no checks, so any field may
 * stay at its default. Only options keeps more than one value per key.
 */
package com.hpplay.sdk.source.api;

import android.net.Uri;

import com.hpplay.sdk.source.bean.MediaAssetBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What to mirror or play, and on which receiver. type: 101 audio, 102 video, 103 local media.
 */
public class LelinkPlayerInfo {
    private LelinkServiceInfo lelinkServiceInfo;
    private int bitRateLevel;
    private int audioOutDevice;
    private int resolutionLevel;
    /**
     * Each key maps to the whole values array as passed; setting the same key again replaces it.
     */
    private final Map<Integer, Object[]> options = new HashMap<>();
    private int type;
    private String url;
    private String localPath;
    private Uri loaclUri;
    private int startPosition;
    private MediaAssetBean mediaAsset;

    public void setLelinkServiceInfo(LelinkServiceInfo lelinkServiceInfo) {
        this.lelinkServiceInfo = lelinkServiceInfo;
    }

    public LelinkServiceInfo getLelinkServiceInfo() {
        return lelinkServiceInfo;
    }

    public void setBitRateLevel(int bitRateLevel) {
        this.bitRateLevel = bitRateLevel;
    }

    public int getBitRateLevel() {
        return bitRateLevel;
    }

    public void setAudioOutDevice(int audioOutDevice) {
        this.audioOutDevice = audioOutDevice;
    }

    public int getAudioOutDevice() {
        return audioOutDevice;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    /**
     * Calling setOption(5) with no values stores an empty array, which getOption turns into null.
     */
    public void setOption(int key, Object... values) {
        options.put(key, values);
    }

    /** The first value set under the key, or null. */
    public Object getOption(int key) {
        Object[] values = options.get(key);
        // After setOption(1, "a", "b"), getOption(1) returns "a" and the "b" is not reachable
        // here.
        return values == null || values.length == 0 ? null : values[0];
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Uri getLoaclUri() {
        return loaclUri;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public MediaAssetBean getMediaAsset() {
        return mediaAsset;
    }
}
