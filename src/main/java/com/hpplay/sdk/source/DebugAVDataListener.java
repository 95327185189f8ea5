/*
 * Hands over audio and video buffers, each with timestamp, size, flag and sample rate.
 */
package com.hpplay.sdk.source;

public interface DebugAVDataListener {

    void onAudioCallback(long timestamp, int size, int flag, int sampleRate, byte[] data);

    void onVideoCallback(long timestamp, int size, int flag, int sampleRate, byte[] data);
}
