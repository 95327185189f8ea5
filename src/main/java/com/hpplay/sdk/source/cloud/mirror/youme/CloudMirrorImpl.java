/*
 * Connects over TCP to a relay, sends one login frame carrying the identifiers and the stored
 * video size, then streams video, audio and size-change frames over the same DataOutputStream. A
 * background thread reads the relay's frames and passes login results and state values to the
 * listener. The setters and init only store values, so they must run before login, which reads
 * them. Every writer method holds this object's monitor, so frames from different threads never
 * interleave. release sends BYE and closes the socket, which makes the reading thread's blocked
 * read fail and end its loop.
 */
package com.hpplay.sdk.source.cloud.mirror.youme;

import android.content.Context;

import com.hpplay.sdk.source.api.CloudMirrorListener;
import com.hpplay.sdk.source.api.CloudMirrorManager;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.MirrorConfig;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * The cloud mirror relay's client. It logs in to a room on the relay at the session's URI
 * ("host:port") and sends the mirror's video and audio there. The relay answers the login and
 * tells of state changes (10: the room was closed). Frames both ways start with their kind.
 */
public class CloudMirrorImpl implements CloudMirrorManager {
    private static final String TAG = "CloudMirrorImpl";
    /**
     * Kind bytes that open every frame; LOGIN and STATE also arrive from the relay, the rest are
     * only sent.
     */
    public static final int LOGIN = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int SIZE = 4;
    public static final int STATE = 5;
    public static final int BYE = 6;
    /**
     * Volatile because the reading thread uses it while other threads may replace it.
     */
    private volatile CloudMirrorListener listener;
    /**
     * Written by the reading thread and read by callers on other threads, hence volatile.
     */
    private volatile boolean initOK;
    private int width;
    private int height;
    private int fps;
    /**
     * These five strings go into the login frame only; a null one is sent as an empty string.
     */
    private String connectSessionId;
    private String sessionId;
    private String uri;
    private String remoteIp;
    private String remoteUid;
    /**
     * Replaced on each login and cleared by release, always under this object's monitor.
     */
    private Socket socket;
    private DataOutputStream out;

    @Override
    public void setCloudMirrorListener(CloudMirrorListener listener) {
        this.listener = listener;
    }

    /** True once the relay has let this client into its room. */
    @Override
    public boolean isInitOK() {
        return initOK;
    }

    @Override
    public boolean init(Context context, int width, int height, int fps) {
        // Nothing is connected here; the size and rate are only sent inside the next login frame.
        this.width = width;
        this.height = height;
        this.fps = fps;
        return true;
    }

    /** Sends the login; true when it was sent. The relay's answer comes to the listener. */
    @Override
    public synchronized boolean login(String uid, String roomId, String password) {
        // A second login first says BYE on the previous connection and closes it.
        release();
        try {
            // The port is taken after the last colon, so "host:7000" gives host "host" and port
            // 7000; a URI with no colon makes substring throw, and login returns false.
            int colon = uri.lastIndexOf(':');
            final Socket relay = new Socket();
            relay.connect(new InetSocketAddress(uri.substring(0, colon), Integer.parseInt(uri.substring(colon + 1))),
                    MirrorConfig.connectTimeout);
            // Set before anything is written so the release in the catch closes this socket if a
            // write fails.
            socket = relay;
            out = new DataOutputStream(new BufferedOutputStream(relay.getOutputStream()));
            // Layout: one kind byte, seven writeUTF strings (each a two-byte length then modified
            // UTF-8), then width, height and fps as ints; the buffered stream sends it all on
            // flush.
            out.writeByte(LOGIN);
            for (String value : new String[]{uid, roomId, password, remoteUid, remoteIp, sessionId, connectSessionId}) {
                out.writeUTF(value == null ? "" : value);
            }
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(fps);
            out.flush();
            // The thread is given this socket rather than the field, so it keeps reading its own
            // connection even after a later login replaces the field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listen(relay);
                }
            }, TAG).start();
            return true;
        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
            release();
            return false;
        }
    }

    /**
     * Each incoming frame is a kind byte and an int, and LOGIN adds an error int; other kinds
     * consume only those five bytes and are ignored.
     */
    private void listen(Socket relay) {
        try {
            DataInputStream in = new DataInputStream(relay.getInputStream());
            while (true) {
                int kind = in.readByte();
                int value = in.readInt();
                // Read once per frame so a concurrent setter cannot change it between the null
                // check and the call.
                CloudMirrorListener l = listener;
                if (kind == LOGIN) {
                    int error = in.readInt();
                    // Only a value of 1 admits this client; any other value clears the flag.
                    initOK = value == 1;
                    if (l != null) {
                        l.onLoginCallback(value, error);
                    }
                } else if (kind == STATE && l != null) {
                    l.onStateChangeCallback(value);
                }
            }
        } catch (IOException e) {
            // Logged at debug level because a closed socket or end of stream is the usual way this
            // loop ends.
            HpplayLog.debug(TAG, "relay connection ended: " + e);
        }
    }

    @Override
    public void sendData(int width, int height, long timestamp, ByteBuffer... data) {
        // The length is summed before taking the lock; two buffers with 100 and 20 bytes remaining
        // give 120.
        int length = 0;
        for (ByteBuffer buffer : data) {
            length += buffer.remaining();
        }
        synchronized (this) {
            try {
                // Header of 1+4+4+8+4 = 21 bytes, followed by the payload bytes of every buffer in
                // order.
                out.writeByte(VIDEO);
                out.writeInt(width);
                out.writeInt(height);
                out.writeLong(timestamp);
                out.writeInt(length);
                for (ByteBuffer buffer : data) {
                    // Duplicate shares the content but has its own position, so the caller's
                    // buffer is not advanced; copying to an array also handles direct buffers.
                    ByteBuffer copy = buffer.duplicate();
                    byte[] bytes = new byte[copy.remaining()];
                    copy.get(bytes);
                    out.write(bytes);
                }
                out.flush();
            } catch (IOException e) {
                // Rethrown unchecked because the interface method declares no exception, so the
                // caller sees the failure.
                throw new IllegalStateException("relay lost", e);
            }
        }
    }

    @Override
    public void sendData(byte[] data, int width, int height, int mode, long timestamp) {
        // The whole array is sent; mode is not written.
        sendData(width, height, timestamp, ByteBuffer.wrap(data));
    }

    @Override
    public synchronized void sendAudio(byte[] data, int length, long timestamp) {
        try {
            // Header of 1+8+4 = 13 bytes, then only the first length bytes of data.
            out.writeByte(AUDIO);
            out.writeLong(timestamp);
            out.writeInt(length);
            out.write(data, 0, length);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("relay lost", e);
        }
    }

    @Override
    public synchronized void resetScreenSize(int width, int height) {
        // Kept so a later login sends the new size; a failed SIZE write is only logged.
        this.width = width;
        this.height = height;
        try {
            out.writeByte(SIZE);
            out.writeInt(width);
            out.writeInt(height);
            out.flush();
        } catch (IOException e) {
            HpplayLog.exception(TAG, e);
        }
    }

    /** Leaves the room and closes the connection; calling it again does nothing. */
    @Override
    public synchronized void release() {
        // Cleared even when no connection is open.
        initOK = false;
        if (socket != null) {
            try {
                out.writeByte(BYE);
                out.flush();
                socket.close();
            } catch (IOException e) {
                HpplayLog.debug(TAG, "release: " + e);
            }
            // Nulled whether or not BYE and close succeeded, so a repeat call skips the block.
            socket = null;
        }
    }

    /**
     * Setters store only; login reads these values, so they must be set before it.
     */
    public void setConnectSessionId(String connectSessionId) {
        this.connectSessionId = connectSessionId;
    }

    public void setSessionid(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setRemoteIp(String ip) {
        this.remoteIp = ip;
    }

    public void setRemoteUid(String uid) {
        this.remoteUid = uid;
    }
}
