/*
 * request() is the single path to the receiver: it is synchronized, bumps cseq, writes the request
 * and fills the shared answer map, which each caller reads right after. The constructor's GET
 * /info sets state and ports; connect runs SETUP and opens MirrorInfo; waitForConnection sends
 * RECORD and starts the sender; stop sends TEARDOWN while playing, and release closes sender and
 * stream. Setters change what describe() sends next, so setParameter and later setups carry new
 * sizes.
 */
package com.hpplay.sdk.source.mirror.rtsp;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.MirrorConfig;
import com.hpplay.sdk.source.mirror.sender.SendStateListener;
import com.hpplay.sdk.source.mirror.sender.VideoDataSender;
import com.hpplay.sdk.source.protocol.MirrorInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One session with a receiver over its RTSP-style signalling port: each request goes on its own
 * connection and is answered with a status line and headers. The constructor asks the receiver
 * for its state and ports (GET /info), so getState is known before connect. connect sets up the
 * video stream (SETUP /video) and opens it on the receiver's video port; RECORD starts it, and
 * frames then go out through a VideoDataSender.
 */
abstract class BaseRtspClient implements RtspClient {
    private static final String TAG = "RtspClient";
    private final Context context;
    private final MirrorConfig config;
    private final String remoteIp;
    private final int port;
    private final String deviceName;
    /**
     * Headers of the latest answer only; each request clears it first.
     */
    private final Map<String, String> answer = new HashMap<>();
    /**
     * Starts at 0; the first request sends CSeq 1.
     */
    private int cseq;
    private volatile int state;
    /**
     * Whether GET /info got any status at all; it does not change later.
     */
    private boolean connected;
    private int videoPort;
    private int audioPort;
    private String macAddress;
    /**
     * The session id from the SETUP answer, sent as the Session header when set.
     */
    private String uri;
    private String startTime;
    private String accessCode;
    private int screenWidth;
    private int screenHeight;
    private int videoWidth;
    private int videoHeight;
    private MirrorInfo mirrorInfo;
    private VideoDataSender sender;
    private SendStateListener dataListener;
    private volatile boolean playing;
    /**
     * -1 until RECORD first succeeds.
     */
    private long timestamp = -1;

    BaseRtspClient(Context context, LelinkServiceInfo info, MirrorConfig config) {
        this.context = context;
        this.config = config;
        remoteIp = info.getIp();
        port = info.getPort();
        deviceName = info.getName();
        screenWidth = config.screenWidth;
        screenHeight = config.screenHeight;
        videoWidth = config.videoWidth;
        videoHeight = config.videoHeight;
        // The constructor blocks on this round trip, up to connectTimeout for the connect and
        // again for the read.
        int code = request("GET", "/info", new HashMap<String, String>());
        // 0 means no status came, e.g. the connect failed.
        connected = code != 0;
        if (code == 200) {
            // Any code other than 200, 486, 401 or 403 leaves state at its initial 0.
            state = STATE_RUNNING;
            videoPort = parse(answer.get("Video-Port"));
            audioPort = parse(answer.get("Audio-Port"));
            macAddress = answer.get("Mac");
            // Sets a flag on the shared Session, so the latest client constructed decides it.
            Session.getInstance().setSupportMirrorReconnect("1".equals(answer.get("Reconnect")));
        } else if (code == 486) {
            state = STATE_ERROR_BUSY;
        } else if (code == 401 || code == 403) {
            state = STATE_ERROR_CONNECT;
        }
    }

    /**
     * Integer.parseInt(null) throws NumberFormatException too, so a missing header gives 0.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Returns the answer's status code, or 0 when the receiver gave none. */
    private synchronized int request(String method, String path, Map<String, String> headers) {
        // Cleared first so headers from an earlier answer never leak into this one.
        answer.clear();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(remoteIp, port), MirrorConfig.connectTimeout);
            socket.setSoTimeout(MirrorConfig.connectTimeout);
            // E.g. SETUP with a session gives "SETUP /video RTSP/1.0\r\nCSeq: 2\r\nSession:
            // s1\r\n...\r\n" and then a blank line.
            StringBuilder request = new StringBuilder(method).append(' ').append(path)
                    .append(" RTSP/1.0\r\nCSeq: ").append(++cseq).append("\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream out = socket.getOutputStream();
            out.write(request.append("\r\n").toString().getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String status = in.readLine();
            // Headers end at a blank line or end of stream; lines with no colon or one at position
            // 0 are skipped, and a repeated name keeps its last value.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    answer.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            // "RTSP/1.0 200 OK" gives 200; a status line with no space throws and is caught as 0,
            // and a non-numeric code parses to 0.
            return status == null ? 0 : parse(status.split(" ")[1]);
        } catch (Exception e) {
            HpplayLog.warn(TAG, method + " " + path + " failed", e);
            return 0;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so Session goes out first.
     */
    private Map<String, String> session() {
        Map<String, String> headers = new LinkedHashMap<>();
        if (uri != null) {
            headers.put("Session", uri);
        }
        return headers;
    }

    /** What the receiver is asked for: the stream's sizes, rate, bitrate and screen mode. */
    private Map<String, String> describe() {
        Map<String, String> headers = session();
        headers.put("Width", String.valueOf(videoWidth));
        headers.put("Height", String.valueOf(videoHeight));
        headers.put("Screen-Width", String.valueOf(screenWidth));
        headers.put("Screen-Height", String.valueOf(screenHeight));
        headers.put("Frame-Rate", String.valueOf(MirrorConfig.FRAME_RATE));
        headers.put("Bitrate-Level", String.valueOf(config.bitRateLevel));
        headers.put("Resolution-Level", String.valueOf(config.resolutionLevel));
        headers.put("Full-Screen", String.valueOf(config.fullScreenType));
        headers.put("Dynamic-Bitrate", config.dynamicBitrate ? "1" : "0");
        // An unset start time is sent as the text "null".
        headers.put("Start-Time", String.valueOf(startTime));
        if (accessCode != null) {
            headers.put("Access-Code", accessCode);
        }
        return headers;
    }

    @Override
    public void setDataListener(SendStateListener listener) {
        // Kept so a sender made later by waitForConnection gets it too.
        dataListener = listener;
        if (sender != null) {
            sender.setStateListener(listener);
        }
    }

    /** Sets up the video stream; with a session (a reconnect) the receiver resumes it. */
    @Override
    public int connect(int timeout) {
        // Drops any earlier sender and stream first, so a reconnect starts clean.
        release();
        int code = request("SETUP", "/video", describe());
        if (code == 486) {
            return state = STATE_ERROR_BUSY;
        }
        if (code != 200) {
            return state = STATE_STOPPED;
        }
        // Replaced by the answer's Session, or null when it has none.
        uri = answer.get("Session");
        try {
            // The timeout argument is used only for this stream connection to videoPort; a failure
            // leaves state STOPPED.
            mirrorInfo = new MirrorInfo(remoteIp, videoPort, timeout);
        } catch (Exception e) {
            HpplayLog.warn(TAG, "stream connect failed", e);
            return state = STATE_STOPPED;
        }
        return state = STATE_RUNNING;
    }

    /** Starts the stream: frames go out from now on. */
    @Override
    public boolean waitForConnection() {
        // Needs a successful connect first; a RECORD other than 200 returns false without making a
        // sender.
        if (mirrorInfo == null || request("RECORD", "/mirror", session()) != 200) {
            return false;
        }
        sender = new VideoDataSender(mirrorInfo, config.dynamicBitrate);
        sender.setStateListener(dataListener);
        sender.start();
        timestamp = System.currentTimeMillis();
        playing = true;
        return true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public void sendVideo(ByteBuffer... data) {
        // Read once, since release can null sender from another thread; frames before RECORD or
        // after release are dropped.
        VideoDataSender current = sender;
        if (current != null) {
            current.enqueueData(data);
        }
    }

    @Override
    public void sendAudio(byte[] data, int length, long timeStamp) {
        // audio reaches these receivers as RtspClientManager's datagrams, not through the client
    }

    @Override
    public double getFrameRate() {
        return MirrorConfig.FRAME_RATE;
    }

    @Override
    public int getFullScreenType() {
        return config.fullScreenType;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * The size setters only change what the next describe() sends.
     */
    @Override
    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    @Override
    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    @Override
    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    @Override
    public void setVideoHeight(int height) {
        videoHeight = height;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public MirrorInfo getMirrorInfo() {
        return mirrorInfo;
    }

    @Override
    public int getVideoPort() {
        return videoPort;
    }

    @Override
    public int getAudioPort() {
        return audioPort;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getRemoteIp() {
        return remoteIp;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /** Ends the session at the receiver (TEARDOWN) and closes the stream. */
    @Override
    public boolean stop() {
        // TEARDOWN goes out only while playing, so false also means it was not playing; release
        // runs either way.
        boolean stopped = playing && request("TEARDOWN", "/mirror", session()) == 200;
        release();
        return stopped;
    }

    @Override
    public synchronized void release() {
        playing = false;
        if (sender != null) {
            sender.stopTask();
            sender = null;
        }
        if (mirrorInfo != null) {
            mirrorInfo.close();
            mirrorInfo = null;
        }
    }

    /** Describes the stream to an announce receiver before setup. */
    @Override
    public boolean announce() {
        // Sends the same description headers as SETUP and setParameter.
        return request("ANNOUNCE", "/mirror", describe()) == 200;
    }

    @Override
    public boolean setupAudio() {
        Map<String, String> headers = session();
        headers.put("Audio-Out", String.valueOf(config.audioOutDevice));
        if (request("SETUP", "/audio", headers) != 200) {
            return false;
        }
        // Keeps the larger port: /info gave 0 and this answer 7001 gives 7001, and a missing
        // header here keeps the earlier one.
        audioPort = Math.max(audioPort, parse(answer.get("Audio-Port")));
        return true;
    }

    @Override
    public boolean getParameter() {
        // Only the status is checked; the answer's headers stay in answer unread.
        return request("GET_PARAMETER", "/mirror", session()) == 200;
    }

    @Override
    public boolean setParameter() {
        // Resends describe(), so sizes changed through the setters reach the receiver.
        return request("SET_PARAMETER", "/mirror", describe()) == 200;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setAccessCode(String number) {
        // Sent in describe() only when not null.
        accessCode = number;
    }
}
