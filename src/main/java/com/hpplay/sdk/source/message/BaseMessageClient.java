/*
 * start() runs the loop on a new thread; each round of run() opens a socket, sends the auth frame
 * and lets serve() read lines until the stream ends, something throws or close() is called, then
 * waits reconnectDelay and tries again. close() and the loop share only the closed flag and the
 * current socket, both volatile, so close() from any thread stops the loop. All abstract callbacks
 * run on the client's own thread, in the order frames arrive.
 */
package com.hpplay.sdk.source.message;

import com.hpplay.sdk.source.common.cloud.AuthSDK;
import com.hpplay.sdk.source.common.cloud.CloudAPIManager;
import com.hpplay.sdk.source.log.SourceLog;
import com.hpplay.sdk.source.mirror.MirrorConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * A lasting connection to the cloud's IM server, one JSON object a line. It connects to the
 * server CloudAPIManager names (asking the IM DNS through AuthSDK while none is known), signs in
 * with the account it was made for, sends a heartbeat when the line is quiet, hands what the
 * server sends to the callbacks below and connects again after a drop, until it is closed.
 */
public abstract class BaseMessageClient implements Runnable {
    private static final String TAG = "BaseMessageClient";
    /** A quiet line gets a heartbeat after this long, in ms. */
    public static int heartbeatInterval = 30000;
    /** The wait before connecting again, in ms. */
    public static int reconnectDelay = 500;
    private final String bindKey;
    private final int userID;
    private final String account;
    private final String prefix;
    private final String token;
    /**
     * Set only by close(); run and serve check it at each turn and stop.
     */
    private volatile boolean closed;
    /**
     * Published before connect, so close() can break a connect or read that is blocked on it.
     */
    private volatile Socket socket;

    public BaseMessageClient(String bindKey, int userID, String account, String prefix, String token) {
        this.bindKey = bindKey;
        this.userID = userID;
        this.account = account;
        this.prefix = prefix;
        this.token = token;
    }

    public void start() {
        new Thread(this, TAG).start();
    }

    /**
     * closed is set before the socket is closed, so the loop, woken by the resulting exception,
     * sees it and does not connect again.
     */
    public void close() {
        closed = true;
        Socket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                SourceLog.exception(TAG, e);
            }
        }
    }

    @Override
    public void run() {
        // False only for the first connection that succeeds, so onConnected can tell it from later
        // ones.
        boolean reConnected = false;
        while (!closed) {
            boolean connected = false;
            try (Socket server = new Socket()) {
                // If the IM DNS still yields no server, address is null, lastIndexOf throws, and
                // the catch below makes this one more retry after reconnectDelay.
                if (CloudAPIManager.getImServer() == null) {
                    AuthSDK.getInstance().updateIMRootUrl();
                }
                String address = CloudAPIManager.getImServer();
                int colon = address.lastIndexOf(':');
                socket = server;
                server.connect(new InetSocketAddress(address.substring(0, colon),
                        Integer.parseInt(address.substring(colon + 1))), MirrorConfig.connectTimeout);
                // Reads now time out after heartbeatInterval ms, which serve turns into a
                // heartbeat.
                server.setSoTimeout(heartbeatInterval);
                connected = !closed;
                onConnected(reConnected);
                reConnected = true;
                Writer out = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8);
                // The auth frame goes first on every connection, reconnects included.
                send(out, new JSONObject().put("type", "auth").put("bindKey", bindKey).put("userId", userID)
                        .put("account", account).put("prefix", prefix).put("token", token));
                serve(new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)), out);
            } catch (Exception e) {
                SourceLog.debug(TAG, "IM connection ended: " + e);
            }
            if (connected) {
                onDisconnected();
            }
            try {
                Thread.sleep(reconnectDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve(BufferedReader in, Writer out) throws IOException, JSONException {
        while (!closed) {
            String line;
            try {
                // A timeout means no line came for heartbeatInterval ms: send a heartbeat and keep
                // reading, so a quiet connection stays up.
                line = in.readLine();
            } catch (SocketTimeoutException e) {
                send(out, new JSONObject().put("type", "heartbeat"));
                continue;
            }
            // null is the server closing the stream; run then reports onDisconnected and
            // reconnects.
            if (line == null) {
                return;
            }
            // A line that is not a JSON object throws here and ends the connection like any other
            // failure.
            JSONObject frame = new JSONObject(line);
            String type = frame.optString("type");
            if ("auth".equals(type)) {
                onAuthResult(line);
            } else if ("heartbeat".equals(type)) {
                onHeartBeat();
            } else {
                // Absent fields come through as null: {"type":"push","opt":7,"msg":"hi"} gives
                // onMessageAll(null, null, null, 7, null, "hi"), then onMessage(7, "hi").
                Long opt = number(frame, "opt");
                String msg = frame.optString("msg", null);
                onMessageAll(number(frame, "from"), number(frame, "to"), number(frame, "time"), opt,
                        number(frame, "seq"), msg);
                if (opt != null) {
                    onMessage(opt, msg);
                } else {
                    onMessageSimple(msg);
                }
            }
        }
    }

    private static Long number(JSONObject frame, String key) {
        // optLong gives 0 for a value present but not numeric, so only a missing key yields null.
        return frame.has(key) ? frame.optLong(key) : null;
    }

    private static void send(Writer out, JSONObject frame) throws IOException {
        out.write(frame + "\n");
        out.flush();
    }

    protected abstract void onMessageAll(Long from, Long to, Long time, Long opt, Long sequence, String msg);

    protected abstract void onMessageSimple(String msg);

    protected abstract void onMessage(long opt, String msg);

    protected abstract void onHeartBeat();

    protected abstract void onAuthResult(String result);

    /**
     * Runs before the auth frame is sent.
     */
    protected abstract void onConnected(boolean reConnected);

    protected abstract void onDisconnected();
}
