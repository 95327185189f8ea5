/*
 * Contract through which the session manager drives one mirroring receiver, whatever way that
 * receiver is reached. connect() and getState() report the integer constants declared here, and
 * the manager picks its error callbacks from STATE_STOPPED, STATE_ERROR_CONNECT and
 * STATE_ERROR_BUSY. Depending on client type, a session is brought up with connect, announce and
 * setupAudio, then waitForConnection. After that, sendVideo and sendAudio stream media until stop
 * or release.
 */
package com.hpplay.sdk.source.mirror.rtsp;

import android.content.Context;

import com.hpplay.sdk.source.mirror.sender.SendStateListener;
import com.hpplay.sdk.source.protocol.MirrorInfo;

import java.nio.ByteBuffer;

public interface RtspClient {
    int STATE_STOPPED = 0;
    int STATE_RUNNING = 1;
    int STATE_ERROR_CONNECT = 10;
    int STATE_ERROR_TIMEOUT = 11;
    int STATE_ERROR_BUSY = 12;

    void setDataListener(SendStateListener listener);

    int connect(int timeout);

    boolean waitForConnection();

    boolean isConnected();

    boolean isSecure();

    void setUri(String uri);

    String getUri();

    void setStartTime(String startTime);

    void sendVideo(ByteBuffer... data);

    void sendAudio(byte[] data, int length, long timeStamp);

    double getFrameRate();

    int getFullScreenType();

    int getScreenWidth();

    int getVideoWidth();

    int getScreenHeight();

    int getVideoHeight();

    void setScreenWidth(int width);

    void setScreenHeight(int height);

    void setVideoWidth(int width);

    void setVideoHeight(int height);

    String getDeviceName();

    MirrorInfo getMirrorInfo();

    int getVideoPort();

    int getAudioPort();

    String getMacAddress();

    int getState();

    int getPort();

    String getRemoteIp();

    Context getContext();

    boolean stop();

    void release();

    boolean announce();

    boolean setupAudio();

    boolean getParameter();

    boolean setParameter();

    boolean isPlaying();

    long getTimestamp();

    void setAccessCode(String number);

}
