/*
 * Callbacks by which the video sender reports congestion, codec throttling, bitrate and link
 * failure.
 */
package com.hpplay.sdk.source.mirror.sender;

public interface SendStateListener {
    void onBandwidthReduce(int level);

    void onBandwidthRise();

    void blockCodec();

    void unlockCodec();

    void onBitrateCallback(int rate);

    void onNetWorkError();

    void onBroken();
}
