package com.hpplay.sdk.source;

/**
 * Registered through SdkServiceInterface.setAuthListener.
 */
public interface AuthListener {

    /** The SDK's sign-in result (1: signed in) and this install's UID. */
    void onAuthResult(int result, String uid);
}
