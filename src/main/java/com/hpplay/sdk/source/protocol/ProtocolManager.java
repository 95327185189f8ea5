package com.hpplay.sdk.source.protocol;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hpplay.audioprocess.AudioProcess;
import com.hpplay.sdk.source.api.AudioStateListener;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.DebugAVData;
import com.hpplay.sdk.source.mirror.rtsp.RtspClientManager;
import com.hpplay.sdk.source.process.LelinkSdkManager;

import java.util.Arrays;

/**
 * The audio side of mirroring: while a mirror with its sound on runs, the phone's audio is
 * captured, passed through AudioProcess and sent to the mirror's receivers. The listener hears
 * when the capture (the encoder) starts and exits. stop() ends the current capture, and the
 * next mirror with sound starts one again; release() ends the manager.
 */
public class ProtocolManager implements Runnable {
    private static final String TAG = "ProtocolManager";
    private static final int SAMPLE_RATE = 44100;
    /** The largest piece of audio sent at once; RtspClientManager takes at most 10240 bytes. */
    private static final int CHUNK = 4096;
    private final AudioStateListener audioStateListener;
    /**
     * Set once; start() never starts a second thread, not even after the first one ends.
     */
    private Thread thread;
    private volatile boolean released;
    private volatile RtspClientManager capturing;
    /** The mirror whose capture ended: it is not captured again. */
    private volatile RtspClientManager stopped;

    public ProtocolManager(AudioStateListener audioStateListener, boolean flag) {
        this.audioStateListener = audioStateListener;
    }

    public synchronized void start() {
        // Synchronized so two concurrent calls cannot start two threads; after release() it does
        // nothing.
        if (thread == null && !released) {
            thread = new Thread(this, TAG);
            thread.start();
        }
    }

    public void stop() {
        // Read once; with no capture running, nothing is marked, and the next mirror with sound is
        // still captured.
        RtspClientManager current = capturing;
        if (current != null) {
            stopped = current;
        }
    }

    public void release() {
        // Set before stop() so the run loop ends once the current capture exits.
        released = true;
        stop();
        AudioProcess.getInstance().release();
    }

    /** Waits for a mirror with sound and captures it while it runs. */
    @Override
    public void run() {
        while (!released) {
            RtspClientManager target = LelinkSdkManager.getInstance().getMirrorAudio();
            // A mirror whose capture ended is not picked up again while it keeps running; a new
            // mirror object is.
            if (target != null && target != stopped) {
                capture(target);
                // Marked even when AudioRecord failed, so that mirror is not retried every 100 ms.
                stopped = target;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the capture thread.
                    return;
                }
            }
        }
    }

    private void capture(RtspClientManager target) {
        AudioRecord record;
        try {
            // whole chunks, at least two more than the platform's least
            int size = (AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT) / CHUNK + 2) * CHUNK;
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
        } catch (RuntimeException e) {
            HpplayLog.warn(TAG, "no audio capture", e);
            return;
        }
        // An AudioRecord that failed to initialize is released without the listener hearing
        // anything.
        if (record.getState() == AudioRecord.STATE_INITIALIZED) {
            capturing = target;
            record.startRecording();
            audioStateListener.onStartEncoder();
            byte[] buffer = new byte[CHUNK];
            // Capture ends when stop() marks this target or the SDK's mirror with sound changes.
            while (stopped != target && LelinkSdkManager.getInstance().getMirrorAudio() == target) {
                int read = record.read(buffer, 0, CHUNK);
                // A negative read is an error code; a zero read sends nothing, because send()
                // returns on size <= 0.
                if (read < 0) {
                    break;
                }
                // 2 channels and 16 bits, matching the stereo 16-bit PCM recorded above.
                send(target, 2, 16, buffer, 0, read);
            }
            record.stop();
            capturing = null;
            audioStateListener.onAudioEncoderExit();
        }
        record.release();
    }

    /** Passes PCM through AudioProcess and sends it to the target's receivers in pieces. */
    public static void send(RtspClientManager target, int channels, int bits, byte[] pcm, int offset, int size) {
        if (target == null || pcm == null || size <= 0) {
            return;
        }
        AudioProcess process = AudioProcess.getInstance();
        // Set up on every call, so each caller's channels and bits apply.
        process.init(SAMPLE_RATE, channels, bits, false, true, true, CHUNK, 0, 0);
        // AudioProcess may return a different length than it was given, so the pieces below are
        // cut from audio.length.
        byte[] audio = process.process(Arrays.copyOfRange(pcm, offset, offset + size), size);
        DebugAVData.audio(audio, audio.length, SAMPLE_RATE);
        // one sender at a time: the manager's audio buffer and targets are shared
        synchronized (target) {
            for (int start = 0; start < audio.length; start += CHUNK) {
                // Example: 10000 processed bytes go out as 4096, 4096 and 1808.
                int length = Math.min(CHUNK, audio.length - start);
                target.sendAudio(Arrays.copyOfRange(audio, start, start + length), length);
            }
        }
    }
}
