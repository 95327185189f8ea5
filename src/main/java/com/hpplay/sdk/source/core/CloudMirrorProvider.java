package com.hpplay.sdk.source.core;

import com.hpplay.sdk.source.api.CloudMirrorManager;

public class CloudMirrorProvider {

    public static CloudMirrorManager getCloudMirrorManager() {
        return null;
    }
}
