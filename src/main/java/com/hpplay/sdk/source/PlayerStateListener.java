/*
 * The player events a client hears: loading, start, pause, completion, stop, seek done, info,
 * errors, volume changes and position updates with duration.
 */
package com.hpplay.sdk.source;

/**
 * Binder side of ILelinkPlayerListener; onInfo2 carries onInfo(int, String).
 */
public interface PlayerStateListener {

    void onLoading();

    void onStart();

    void onPause();

    void onCompletion();

    void onStop();

    void onSeekComplete(int extra);

    void onInfo(int type, int extra);

    void onInfo2(int type, String info);

    void onError(int what, int code);

    void onVolumeChanged(float percent);

    void onPositionUpdate(long duration, long position);
}
