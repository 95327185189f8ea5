package com.hpplay.sdk.source.protocol;

import com.hpplay.sdk.source.api.AudioStateListener;

public class ProtocolManager {
    private final AudioStateListener audioStateListener;

    public ProtocolManager(AudioStateListener audioStateListener, boolean flag) {
        this.audioStateListener = audioStateListener;
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
    }
}
