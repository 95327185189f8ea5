/*
 * Receives state changes, and login results with status and error code.
 */
package com.hpplay.sdk.source.api;

public interface CloudMirrorListener {

    void onStateChangeCallback(int state);

    void onLoginCallback(int status, int errorcode);
}
