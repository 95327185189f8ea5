/*
 * Same shape as DebugAVDataListener: audio and video buffers with timestamp, size, flag and rate.
 */
package com.hpplay.sdk.source.api;

public interface IDebugAVListener {

    void onAudioCallback(long timestamp, int size, int flag, int sampleRate, byte[] data);

    void onVideoCallback(long timestamp, int size, int flag, int sampleRate, byte[] data);
}
