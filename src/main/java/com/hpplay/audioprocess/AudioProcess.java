/*
 * Wraps a native audio-processing library behind a lazily created singleton. The constructor tries
 * to load the library. init creates one native handle from the audio format and the enabled
 * features. process passes PCM buffers through that handle, and release frees it. If loading
 * failed, init and release do nothing and process returns its input.
 */
package com.hpplay.audioprocess;

import com.hpplay.sdk.source.log.HpplayLog;

/**
 * Audio effect processing backed by the native hpplayam library.
 */
public class AudioProcess {
    private static final String TAG = "AudioProcess";

    /**
     * False when loadLibrary threw; it gates every native call.
     */
    private boolean loaded = false;

    private static AudioProcess instance;

    /**
     * Zero means no native instance exists yet.
     */
    private long nativeHandle = 0;

    private AudioProcess() {
        try {
            System.loadLibrary("hpplayam");
            loaded = true;
        } catch (Error e) {
            HpplayLog.logException(TAG, e);
            loaded = false;
        }
    }

    public static AudioProcess getInstance() {
        if (instance == null) {
            instance = new AudioProcess();
        }
        return instance;
    }

    public void init(int samplerate, int ch, int bits, boolean enableCdnc, boolean enableAgc, boolean enableAec,
                     int maxFrames, int extraDelayMs, int walPostBoost) {
        if (!loaded) {
            return;
        }
        // A second init is ignored until release resets the handle to zero, so new parameters take
        // effect only after release.
        if (nativeHandle != 0) {
            return;
        }
        nativeHandle = __native_initialize(samplerate, ch, bits, enableCdnc, enableAgc, enableAec, maxFrames, extraDelayMs,
                walPostBoost);
    }

    public void release() {
        if (!loaded) {
            return;
        }
        __native_deinitialize(nativeHandle);
        nativeHandle = 0;
    }

    public byte[] process(final byte[] buffer, final int length) {
        // Returns the same array unchanged for a null buffer or zero length.
        if (!loaded || buffer == null || length == 0) {
            return buffer;
        }
        byte[] ret = __native_process(nativeHandle, buffer, length);
        // A null result from native code falls back to the original buffer.
        if (ret == null) {
            return buffer;
        } else {
            return ret;
        }
    }

    private native long __native_initialize(int samplerate, int ch, int bits, boolean enableCdnc, boolean enableAgc, boolean enableAec,
                                            int maxFrames, int extraDelayMs, int walPostBoost);

    private native void __native_deinitialize(long handle);

    private native byte[] __native_process(long handle, byte[] buffer, int length);
}
