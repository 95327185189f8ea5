package com.hpplay.sdk.source.core;

import com.hpplay.sdk.source.api.CloudMirrorManager;
import com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl;

/** Holds the one cloud mirror relay client that cloud mirror sessions share. */
public class CloudMirrorProvider {
    private static CloudMirrorManager sManager;

    /**
     * Synchronized so that concurrent first calls create only one CloudMirrorImpl. Every later
     * call returns that same instance.
     */
    public static synchronized CloudMirrorManager getCloudMirrorManager() {
        if (sManager == null) {
            sManager = new CloudMirrorImpl();
        }
        return sManager;
    }
}
