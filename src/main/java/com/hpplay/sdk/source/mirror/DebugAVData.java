package com.hpplay.sdk.source.mirror;

import android.media.MediaCodec;

import com.hpplay.sdk.source.api.IDebugAVListener;

import java.util.Arrays;

/**
 * In debug mode the mirror's audio and video data, as they go to the receivers, also reach the
 * debug AV listener.
 */
public class DebugAVData {
    private static volatile IDebugAVListener listener;
    private static volatile boolean debug;

    public static void setListener(IDebugAVListener avListener) {
        listener = avListener;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** A frame of the mirror (a whole JPEG picture); its rate is the mirror's frame rate. */
    static void video(byte[] frame) {
        IDebugAVListener current = listener;
        if (debug && current != null) {
            // Every frame is a whole JPEG, so each one is flagged as a key frame.
            current.onVideoCallback(System.currentTimeMillis(), frame.length, MediaCodec.BUFFER_FLAG_KEY_FRAME,
                    MirrorConfig.FRAME_RATE, frame);
        }
    }

    public static void audio(byte[] data, int length, int sampleRate) {
        IDebugAVListener current = listener;
        if (debug && current != null && data != null) {
            // Only the first length bytes are copied, so reuse of the caller's buffer does not
            // change what the listener holds.
            current.onAudioCallback(System.currentTimeMillis(), length, 0, sampleRate, Arrays.copyOf(data, length));
        }
    }
}
