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

    public void setBitRateLevel(int bitRateLevel) {
        this.bitRateLevel = bitRateLevel;
    }

    public void setAudioOutDevice(int audioOutDevice) {
        this.audioOutDevice = audioOutDevice;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public void setOption(int key, Object... values) {
        options.put(key, values);
    }

    public int getType() {
        return type;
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
