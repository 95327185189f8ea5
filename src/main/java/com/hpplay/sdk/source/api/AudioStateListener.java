/*
 * Notified when the audio encoder starts and when it exits.
 */
package com.hpplay.sdk.source.api;

public interface AudioStateListener {

    void onStartEncoder();

    void onAudioEncoderExit();
}
