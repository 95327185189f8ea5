package com.hpplay.sdk.source.common.cloud;

public class AuthSDK {
    private static final AuthSDK sInstance = new AuthSDK();

    public static AuthSDK getInstance() {
        return sInstance;
    }

    public void updateIMRootUrl() {
    }
}
