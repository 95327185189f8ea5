package com.hpplay.sdk.source.process;

import com.hpplay.sdk.source.OnlineCheckListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.MirrorConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The receivers the SDK is connected to. A receiver is connected, or online, when it answers its
 * info query on the network; the connect listener hears connects and disconnects, and the
 * relevant-info listener the receiver's answer. The network work runs on one worker thread.
 */
class ReceiverLink {
    private static final String TAG = "ReceiverLink";
    /** onConnect extra. */
    static final int CONNECT_SUCCESS = 1;
    /** onDisconnect what: the app disconnected, or the receiver did not answer. */
    static final int DISCONNECT_SUCCESS = 212000;
    static final int CONNECT_FAILURE = 212010;
    /** onReverseInfoResult result: the receiver's answer to the info query. */
    static final int RESULT_SUCCESS = 1;
    /**
     * CopyOnWriteArrayList because the worker thread adds while app threads remove and copy;
     * iteration runs over a snapshot, so removing inside the loop in remove() is allowed.
     */
    private final List<LelinkServiceInfo> connected = new CopyOnWriteArrayList<>();
    /**
     * One thread, so connects and online checks run one at a time in the order they were asked
     * for.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    void connect(final LelinkServiceInfo info, final IConnectListener listener, final IRelevantInfoListener relevant) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // This blocks up to connectTimeout for the connect and again for each read.
                String answer = query(info);
                if (answer == null) {
                    disconnected(info, listener, CONNECT_FAILURE);
                    return;
                }
                // Removing first means reconnecting to the same ip and port replaces the old entry
                // instead of listing the receiver twice.
                remove(info);
                connected.add(info);
                if (listener != null) {
                    listener.onConnect(info, CONNECT_SUCCESS);
                }
                if (relevant != null) {
                    relevant.onReverseInfoResult(RESULT_SUCCESS, answer);
                }
            }
        });
    }

    /** True when the receiver was connected. */
    boolean disConnect(LelinkServiceInfo info, IConnectListener listener) {
        // A receiver that is not in the list gets no onDisconnect and returns false.
        if (!remove(info)) {
            return false;
        }
        disconnected(info, listener, DISCONNECT_SUCCESS);
        return true;
    }

    List<LelinkServiceInfo> getConnectInfos() {
        // A copy, so callers cannot change the list.
        return new ArrayList<>(connected);
    }

    void checkOnline(final OnlineCheckListener listener, final List<LelinkServiceInfo> infos) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (LelinkServiceInfo info : infos) {
                    // Receivers are queried one after another, so each one that does not answer
                    // adds its timeouts to the whole check.
                    boolean online = query(info) != null;
                    // A listener exception is logged so the rest of the list is still checked.
                    try {
                        listener.onOnlineCheck(info, online);
                    } catch (Exception e) {
                        HpplayLog.error(TAG, e);
                    }
                }
            }
        });
    }

    /** Lelink receivers take the mirror's own handshake, others the announce one. */
    static boolean canPlayScreen(LelinkServiceInfo info) {
        String types = info == null ? null : info.getTypes();
        return types != null && (types.contains("Lelink") || types.contains("Announce"));
    }

    /** Local media is pushed to the receiver's DLNA renderer, known by its description URL. */
    static boolean canPlayLocalMedia(LelinkServiceInfo info) {
        return info != null && info.getLocation() != null;
    }

    private void disconnected(LelinkServiceInfo info, IConnectListener listener, int what) {
        if (listener != null) {
            listener.onDisconnect(info, what, 0);
        }
    }

    private boolean remove(LelinkServiceInfo info) {
        for (LelinkServiceInfo each : connected) {
            // Matched by ip and port, not by object, so another LelinkServiceInfo for the same
            // receiver counts. Entries with a null ip never match.
            if (each.getIp() != null && each.getIp().equals(info.getIp()) && each.getPort() == info.getPort()) {
                return connected.remove(each);
            }
        }
        return false;
    }

    /** The receiver's answer to GET /info on its signalling port (status line and headers), or null. */
    static String query(LelinkServiceInfo info) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(info.getIp(), info.getPort()), MirrorConfig.connectTimeout);
            // Without a read timeout, readLine would wait forever on a receiver that accepts but
            // stays silent.
            socket.setSoTimeout(MirrorConfig.connectTimeout);
            OutputStream out = socket.getOutputStream();
            out.write("GET /info RTSP/1.0\r\nCSeq: 1\r\n\r\n".getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            // Reading stops at the blank line that ends the headers, so no body is read; a closed
            // connection also ends it.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                answer.append(line).append("\r\n");
            }
            // A receiver that closes without sending a header line counts as not answering.
            return answer.length() == 0 ? null : answer.toString();
        } catch (Exception e) {
            HpplayLog.warn(TAG, "no answer from " + info.getIp(), e);
            return null;
        }
    }
}
