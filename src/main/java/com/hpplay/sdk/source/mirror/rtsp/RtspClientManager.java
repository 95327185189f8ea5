/*
 * Fans one mirroring session out to a list of RtspClient receivers and keeps that list in step
 * with failures. connectAll and addDevices run a start-up sequence chosen by client type, drop
 * clients that fail and report errors through the player listener; the mirror and announce
 * sequences also record each receiver's UDP audio endpoint. sendVideoToDevices hands each frame to
 * every client, restoring buffer positions between sends. Audio travels either through the clients
 * themselves when deviceMode is set or as datagrams on one shared socket. IPs that fail or are
 * blocked wait in vectors and are purged after sends, and most getters read only the first client.
 */
package com.hpplay.sdk.source.mirror.rtsp;

import android.content.Context;
import android.os.Handler;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.MirrorConfig;
import com.hpplay.sdk.source.mirror.sender.SendStateListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

public class RtspClientManager {
    private static final String TAG = "RtspClientManager";

    /**
     * Held by reference, not copied, so removals made here also change the caller's list; index 0
     * supplies most getter values.
     */
    private LinkedList<RtspClient> devices;

    /**
     * Unbound socket shared by all UDP audio sends; createSocket() logs a SocketException and
     * leaves the field unchanged, and sendAudio() replaces the socket once it is closed.
     */
    private DatagramSocket audioSocket;
    /**
     * Endpoints added when setupAudio() succeeds in the mirror or announce sequence; sendAudio()
     * reads them outside deviceMode.
     */
    private Vector<AudioTarget> audioTargets=new Vector<AudioTarget>();
    /**
     * IPs whose clients are to be stopped and dropped; filled by sendVideoTo() failures and by
     * blockDevices(), and emptied by removeFailedDevices().
     */
    private Vector<String> failedDevices=new  Vector<String> ();
    /**
     * IPs whose audio targets are to be dropped; only blockDevices() adds to it, and
     * removeFailedAudioTargets() empties it.
     */
    private Vector<String> removedIps=new  Vector<String> ();
    public boolean audioEnabled;

    private String remoteIp;
    private String password;
    private String accessCode;
    /**
     * While true, sendVideo() and sendVideoToDevices() throw instead of sending; pause() clears
     * it.
     */
    private boolean running;
    private Context context;
    private ILelinkPlayerListener playerListener;

    public RtspClientManager(LinkedList<RtspClient> devices) {
        this.devices = devices;
        createSocket();
        initStartTime();
    }

    public void createSocket(){
        try {
            audioSocket = new DatagramSocket();
        } catch (SocketException e) {
            HpplayLog.exception(TAG, e);
        }
    }

    public LinkedList<RtspClient> getDevices() {
        return devices;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setRemoteIp(final String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Timestamp of the first client, or -1 when the list is empty.
     */
    public long getFirstTimestamp() {
        long timeStamp = -1L;
        if (!devices.isEmpty()) {
            timeStamp = devices.get(0).getTimestamp();
        }
        return timeStamp;
    }

    public void pause() {
        running = false;
    }

    /**
     * 是否是云镜像模式，音频直接经由设备发送
     */
    public boolean deviceMode = false;

    /**
     * Assumes the first client is a CloudMirrorRtspClient, so any other type throws
     * ClassCastException; with an empty list the handler is ignored.
     */
    public void setHandler(Handler mHandler) {
        if (!devices.isEmpty()) {
            ((CloudMirrorRtspClient) devices.get(0)).setHandler(mHandler);
        }
    }

    /**
     * Runs each client's start-up in list order and returns true if at least one succeeded.
     * deviceMode is cleared first and set again by any cloud start-up that is attempted. On
     * reconnect, each client first gets sessionId as its URI, and failures stay in the list.
     * Otherwise failures are removed, and i-- keeps the index on the element that shifted into the
     * gap: with [A, B, C] and A failing, B is tried next at index 0. An exception stops the loop
     * and keeps the result reached so far.
     */
    public boolean connectAll(boolean reconnect, String sessionId) {
        deviceMode = false;
        boolean success = false;
        try {
            for (int i = 0; i < devices.size(); i++) {
                final RtspClient client = devices.get(i);
                if (reconnect) {
                    client.setUri(sessionId);
                }
                boolean ok = false;

                if (client instanceof MirrorRtspClient) {
                    ok = startMirrorSession(client);
                }
                else if (client instanceof AnnounceRtspClient) {
                    ok = startAnnounceSession(client);
                }
                else if (client instanceof CloudMirrorRtspClient) {
                    ok = startCastSession(client);
                }

                if (ok) {
                    success = true;
                } else {
                    if (!reconnect) {
                        devices.remove(i--);
                    }
                }
            }
        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
        }
        return success;
    }

    public void setAccessCodeValue(String accessCode) {
        this.accessCode = accessCode;
    }

    public String startTime;

    /**
     * A 14-digit local year-to-second string, fixed once per manager; the mirror and announce
     * start-ups pass this same value to their clients.
     */
    private void initStartTime() {
        startTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Outcome of the latest step of a start-up sequence; startMirrorSession and
     * startAnnounceSession return its final value.
     */
    private boolean connectResult;
    /**
     * Adds sessions to a running manager. The clients that connect, of either type, are merged into
     * devices; success tells whether any did.
     */
    public synchronized boolean addDevices(LinkedList<RtspClient> addingDevices) {
        boolean success = false;
        try {
            // Any client that is not a MirrorRtspClient takes the announce sequence. Failures are
            // removed from addingDevices itself, which trims the caller's list, and devices grows
            // only when at least one client connected.
            for (int i=0;i<addingDevices.size();i++) {
                boolean connected;
                if (addingDevices.get(i) instanceof MirrorRtspClient) {
                    connected = startMirrorSession(addingDevices.get(i));
                } else {
                    connected = startAnnounceSession(addingDevices.get(i));
                }
                if(!connected){
                    addingDevices.remove(i--);
                }
            }
            success = !addingDevices.isEmpty();

            if(success) {
                for (int i=0;i<addingDevices.size();i++) {
                    devices.add(addingDevices.get(i));
                }
            }
        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
        }
        return success;
    }

    public synchronized void blockDevices(LinkedList<String> blockDevices) {
        // Each IP is queued for both purges: its client is stopped and dropped after the next
        // video send, and its audio target after the next UDP audio send outside deviceMode.
        for(int i=0;i<blockDevices.size();i++) {
            removedIps.add(blockDevices.get(i));
            failedDevices.add(blockDevices.get(i));
        }
    }

    private boolean startMirrorSession(RtspClient remote) {
        // Before connect() is tried, a mirror client must report a state other than stopped,
        // connect error or busy; connect() may then return anything except busy or stopped. An
        // audio setup failure is reported but not fatal and leaves the session without an audio
        // target; waitForConnection() decides the result. An exception reports an error and yields
        // false.
        try {

            remote.setStartTime(startTime);

            int state = remote.getState();

            HpplayLog.e(TAG, "--------------sendRequestGetMirrorInfo");
            if (state == RtspClient.STATE_STOPPED) {
                notifyError(211010, 211011);
                return false;
            } else if (state == RtspClient.STATE_ERROR_CONNECT) {
                notifyError(211010, 211026);
                return false;
            } else if (state == RtspClient.STATE_ERROR_BUSY) {
                notifyError(211010, 211027);
                return false;
            }

            HpplayLog.e(TAG, "start get mirror info");
            int connectState = remote.connect(MirrorConfig.connectTimeout);
            HpplayLog.e(TAG, "VedioSetup"+connectResult);

            if (connectState == RtspClient.STATE_ERROR_BUSY) {
                notifyError(211000, 211027);
                return false;
            }
            if (connectState == RtspClient.STATE_STOPPED) {
                notifyError(211000, 211022);
                return false;
            }

            connectResult = remote.setupAudio();
            HpplayLog.e(TAG, "AudioSetup"+connectResult);
            if(!connectResult){
                notifyError(211020, 211022);
            }
            if (connectResult) {
                AudioTarget target = new AudioTarget();;
                try {
                    // A failure to resolve the IP only skips this audio target; the session
                    // continues.
                    target.ip = InetAddress.getByName(remote.getRemoteIp());
                    target.port = remote.getAudioPort();
                    audioTargets.add(target);
                } catch (Exception e) {
                    HpplayLog.exception(TAG, e);
                }
            }

            connectResult = remote.waitForConnection();
            HpplayLog.e(TAG, "tRecord"+connectResult);
            if(!connectResult){
                notifyError(211020, 211023);
                return false;
            }
        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
            notifyError(211020, 211036);
            connectResult = false;
        }
        return connectResult;
    }

    private boolean startAnnounceSession(RtspClient remote) {
        // Stricter than the mirror sequence: the client must already be connected, announce() must
        // succeed and connect() must return exactly STATE_RUNNING. After audio setup and
        // waitForConnection, getParameter() must succeed, and setParameter()'s outcome becomes the
        // result. An exception here yields false without an error callback.
        try {
            remote.setStartTime(startTime);

            HpplayLog.e(TAG, "--start runing--");
            connectResult = remote.isConnected();
            if(!connectResult){
                notifyError(211010, 211011);
                return false;
            }

            HpplayLog.e(TAG, "start get mirror info");
            int state = remote.getState();
            if (state == RtspClient.STATE_STOPPED) {
                notifyError(211010, 211012);
                return false;
            } else if (state == RtspClient.STATE_ERROR_CONNECT) {
                notifyError(211010, 211026);
                return false;
            }

            connectResult = remote.announce();
            HpplayLog.e(TAG, "Announce"+connectResult);
            if(!connectResult){
                notifyError(211020, 211021);
                return false;
            }

            int connectState = remote.connect(MirrorConfig.connectTimeout);
            HpplayLog.e(TAG, "VedioSetup"+connectResult);

            if(connectState != RtspClient.STATE_RUNNING){
                notifyError(211020, 211022);
                return false;
            }

            connectResult = remote.setupAudio();
            HpplayLog.e(TAG, "AudioSetup"+connectResult);
            if(!connectResult){
                notifyError(211020, 211022);
            }
            if (connectResult) {
                AudioTarget target = new AudioTarget();;
                try {
                    target.ip = InetAddress.getByName(remote.getRemoteIp());
                    target.port = remote.getAudioPort();
                    audioTargets.add(target);
                } catch (Exception e) {
                    HpplayLog.exception(TAG, e);
                }
            }

            connectResult = remote.waitForConnection();
            HpplayLog.e(TAG, "tRecord"+connectResult);
            if(!connectResult){
                notifyError(211020, 211023);
                return false;
            }

            connectResult = remote.getParameter();
            HpplayLog.e(TAG, "GetParamter"+connectResult);

            if(!connectResult){
                notifyError(211020, 211024);
                return false;
            }

            // A false result from this last step is returned without an error callback.
            connectResult = remote.setParameter();
            HpplayLog.e(TAG, "SetParamter"+connectResult);

        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
            connectResult = false;
        }

        return connectResult;
    }


    private boolean startCastSession(RtspClient remote) {
        // Sets deviceMode before anything else, so audio goes through the clients even if this
        // start-up then fails. The access code from setAccessCodeValue() is passed on, connect()
        // gets a timeout of 0 and no getState() check is made; success rests on
        // waitForConnection().
        try {

            deviceMode = true;
            remote.setAccessCode(accessCode);

            int state = remote.connect(0);
            if (state == RtspClient.STATE_STOPPED) {
                notifyError(211010, 211011);
                return false;
            } else if (state == RtspClient.STATE_ERROR_CONNECT) {
                notifyError(211010, 211026);
                return false;
            } else if (state == RtspClient.STATE_ERROR_BUSY) {
                notifyError(211010, 211027);
                return false;
            }

            HpplayLog.e(TAG, "start get mirror info");
            boolean connectSuccess = remote.waitForConnection();
            HpplayLog.e(TAG, "---------> connectSuccess " + connectSuccess);
            if (connectSuccess) {
                HpplayLog.e(TAG, "start audio recoder");
                return true;
            } else {
                notifyError(211020, 211022);
                return false;
            }
        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
            notifyError(211010, 211011);
        }
        return false;
    }
    public boolean getParameterState() {
        return false;
    }

    public boolean waitForConnection() {
        // Returns isPlaying() of the last client only, sleeping 500 ms after each query, so three
        // clients take about 1.5 s; an empty list returns false at once.
        boolean connected = false;
        for (int i = 0; i < devices.size(); i++) {
            connected = devices.get(i).isPlaying();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                HpplayLog.exception(TAG, ex);
            }
        }
        return connected;
    }

    public boolean stopDevices() {
        // Stops each client but leaves it in the list; the return value stays false.
        boolean success = false;
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).stop();
        }
        return success;
    }

    public double getFrameRateValue() {
        double rate = 0;
        if (!devices.isEmpty()) {
            rate = devices.get(0).getFrameRate();
        }
        return rate;
    }

    public int getFullScreenType() {
        int fullScreenType = 0;
        if(!devices.isEmpty()){
            fullScreenType = devices.get(0).getFullScreenType();
        }
        return fullScreenType;
    }

    public int getScreenWidth() {
        int screenWidth = 0;
        if (!devices.isEmpty()) {
            screenWidth = devices.get(0).getScreenWidth();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        int screenHeight = 0;
        if (!devices.isEmpty()) {
            screenHeight = devices.get(0).getScreenHeight();
        }
        return screenHeight;
    }

    /**
     * Width and height setters apply to every client, while the matching getters read only the
     * first.
     */
    public void setScreenWidth(int screenWidth) {
        if (!devices.isEmpty()) {
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setScreenWidth(screenWidth);
            }
        }
    }

    public void setScreenHeight(int screenHeight) {
        if (!devices.isEmpty()) {
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setScreenHeight(screenHeight);
            }
        }
    }

    public int getVideoWidth() {
        int videoWidth = 0;

        if (!devices.isEmpty()) {
            videoWidth = devices.get(0).getVideoWidth();
        }
        return videoWidth;
    }

    public int getVideoHeight() {
        int videoHeight = 0;
        if (!devices.isEmpty()) {
            videoHeight = devices.get(0).getVideoHeight();
        }
        return videoHeight;
    }

    public String getDeviceModel() {
        String name = "";
        if (!devices.isEmpty()) {
            name = devices.get(0).getDeviceName();
        }
        return name;
    }

    public int getDeviceType() {
        // An empty list or an unrecognised first client yields 5, the same value a
        // MirrorRtspClient gives.
        int type = 5;
        if (!devices.isEmpty()) {
            if (devices.get(0) instanceof AnnounceRtspClient) {
                type = 1;
            } else if (devices.get(0) instanceof MirrorRtspClient) {
                type = 5;
            } else if (devices.get(0) instanceof CloudMirrorRtspClient) {
                type = 7;
            }
        }
        return type;
    }

    public Context getContext() {
        // The first client's context is cached on the first call and kept even if that client is
        // later removed.
        if (context == null) {
            if (!devices.isEmpty()) {
                context = devices.get(0).getContext();
            }
        }
        return context;
    }

    public boolean isSecure() {
        boolean secure = false;
        if (!devices.isEmpty()) {
            secure = devices.get(0).isSecure();
        }
        return secure;
    }

    public String getUri() {
        String uri = "";
        if (!devices.isEmpty()) {
            uri = devices.get(0).getUri();
        }
        return uri;
    }

    public void setDataListener(SendStateListener dataListener) {
        if (devices != null && !devices.isEmpty()) {
            devices.get(0).setDataListener(dataListener);
        }
    }

    /**
     * Video is only passed on when an AnnounceRtspClient is present; then every device receives
     * each frame once.
     */
    public void sendVideo(ByteBuffer... data) {
        // Throws IllegalArgumentException when the list is empty or running is true; the failed-IP
        // purge runs whether or not any frame was forwarded.
        if (devices.isEmpty() || running) {
            throw new IllegalArgumentException(" not device !!!");
        }
        for (int d = 0; d < devices.size(); ++d) {
            if (devices.get(d) instanceof AnnounceRtspClient) {
                sendVideoToDevices(data);
                break;
            }
        }
        removeFailedDevices();
    }

    public void sendVideoToDevices(ByteBuffer... data) {
        if (devices.isEmpty() || running) {
            throw new IllegalArgumentException(" not device !!!");
        }
        // Each client's sendVideo() may advance the buffers, so positions are saved and restored
        // after every client; a buffer at position 0 that the first client reads to 1000 is reset
        // to 0 before the second reads it.
        int[] pos = new int[data.length];
        for (int i = 0; i < data.length; ++i) {
            pos[i] = data[i].position();
        }
        for (int d = 0; d < devices.size(); ++d) {
            sendVideoTo(devices.get(d), data);
            for (int i = 0; i < data.length; ++i) {
                data[i].position(pos[i]);
            }
        }
        removeFailedDevices();
    }

    public void sendVideoTo(RtspClient dev, ByteBuffer... data) {
        try {
            dev.sendVideo(data);
        } catch (Exception e) {
            // With a single client the exception reaches the caller; with more, the client's IP is
            // queued for removal and the loop goes on to the others.
            if (devices.size() == 1) {
                throw e;
            } else {
                failedDevices.add(dev.getRemoteIp());
            }
        }
    }


    protected void removeFailedDevices() {
        // Stops and removes each client whose IP is queued, then restarts the scan at index 0
        // because removal shifts indices. With [A, B] and B's IP queued, B goes at i=1, A is
        // checked again, and the queue is cleared. Every client sharing a queued IP is removed.
        if (failedDevices.size() > 0) {
            for (int i = 0; i < devices.size(); ++i) {
                for (int j = 0; j < failedDevices.size(); ++j) {
                    if (devices.get(i).getRemoteIp().equals(failedDevices.get(j))) {
                        devices.remove(i).stop();
                        i = -1;
                        break;
                    }
                }
            }
            failedDevices.clear();
        }
    }

    protected void removeFailedAudioTargets() {
        // Same restart-on-removal scan over audioTargets, comparing each resolved address's
        // getHostAddress() text with the queued IPs.
        if (removedIps.size() > 0) {
            for (int i = 0; i < audioTargets.size(); ++i) {
                for (int j = 0; j < removedIps.size(); ++j) {
                    if (audioTargets.get(i).ip.getHostAddress().equals(removedIps.get(j))) {
                        audioTargets.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
            removedIps.clear();
        }
    }



    /**
     * Shared staging buffer of 10240 bytes; a length above that makes System.arraycopy throw.
     */
    byte[] audioBuffer=new byte[1024*10];

    private long lastLogTime;
    /**
     * Logs at most once every 2 s. In deviceMode the same buffer goes to each client with the
     * current time as timestamp. Otherwise one datagram goes to each audio target, a failed send
     * is logged while the remaining targets still receive theirs, and blocked targets are purged
     * afterwards.
     */
    public void sendAudio(byte[] data, int length) {
        if (System.currentTimeMillis()- lastLogTime >2000) {
            HpplayLog.e(TAG, "sendAudioData    " + audioEnabled + "   " + length);
            lastLogTime = System.currentTimeMillis();
        }

        // 重建socket
        if (audioSocket.isClosed()) {
            // A socket closed by release() is replaced here, even when data then turns out to be
            // null.
            createSocket();
        }

        if (data == null) return;

        System.arraycopy(data, 0, audioBuffer, 0, length);
        if (deviceMode) {
            for (int d = 0; d < devices.size(); ++d) {
                devices.get(d).sendAudio(audioBuffer, length, System.currentTimeMillis());
            }
        } else {
            for (int d = 0; d < audioTargets.size(); ++d) {
                DatagramPacket dp = new DatagramPacket(audioBuffer, length, audioTargets.get(d).ip, audioTargets.get(d).port);

                try {
                    audioSocket.send(dp);
                } catch (Exception e) {
                    HpplayLog.exception(TAG, e);
                }
            }
            removeFailedAudioTargets();
            audioTargets.size();
        }
    }

    public void release() {
        // Releases every client, drops the listener and closes the socket; the list itself is not
        // cleared, and a later sendAudio() reopens a socket.
        if (!devices.isEmpty()) {
            for (RtspClient client : devices) {
                client.release();
            }
        }
        playerListener = null;
        if (audioSocket != null) {
            audioSocket.close();
        }
    }

    /**
     * Resolved UDP endpoint for one receiver's audio, filled from getRemoteIp() and
     * getAudioPort().
     */
    class AudioTarget {
        public InetAddress ip;
        public int port;
    }

    public void setPlayerListener(ILelinkPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    private void notifyError(int what, int ext) {
        // Errors raised before setPlayerListener() or after release() find no listener and are
        // dropped.
        if (playerListener != null) {
            playerListener.onError(what, ext);
        }
    }
}
