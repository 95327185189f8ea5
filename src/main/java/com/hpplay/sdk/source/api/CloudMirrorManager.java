/*
 * A cloud mirror sender: set a listener, init with size and frame rate, log into a room, push
 * frames and audio, resize, release.
 */
package com.hpplay.sdk.source.api;

import android.content.Context;

import java.nio.ByteBuffer;

public interface CloudMirrorManager {

    void setCloudMirrorListener(CloudMirrorListener listener);

    boolean isInitOK();

    boolean init(Context context, int width, int height, int fps);

    boolean login(String uid, String roomId, String password);

    /**
     * Frames either as one or more ByteBuffers, or as one byte array with a mode.
     */
    void sendData(int width, int height, long timestamp, ByteBuffer... data);

    void sendData(byte[] data, int width, int height, int mode, long timestamp);

    void sendAudio(byte[] data, int length, long timestamp);

    void resetScreenSize(int width, int height);

    void release();
}
