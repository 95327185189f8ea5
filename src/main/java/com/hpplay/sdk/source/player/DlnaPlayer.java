/*
 * Runs one DLNA push at a time through a process-wide singleton. Public calls run on the caller's
 * thread and only queue work on a handler thread started on first use, so commands are handled
 * there in order. start posts a runnable that loads the renderer and either rejects it or queues
 * play ahead of other controls. Results come back through onEvent as numbered events and become
 * listener calls. The active flag gates every later control; end clears it and stops the
 * once-a-second poll, and a new start replaces the listener, and the renderer when info is given.
 */
package com.hpplay.sdk.source.player;

import android.os.HandlerThread;
import android.os.Message;

import com.hpplay.cybergarage.upnp.Device;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.player.multipoint.DlnaControlHandler;
import com.hpplay.sdk.source.player.multipoint.DlnaManager;
import com.hpplay.sdk.source.player.multipoint.PlayerListener;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;

/**
 * Pushes media to a DLNA renderer and controls it. The renderer's Device, loaded from the receiver's
 * description URL, is set on a DlnaControlHandler with its own thread; the handler's events become
 * ILelinkPlayerListener callbacks. While media plays, position and transport state are polled each
 * second, and a renderer that stops by itself completes the push.
 */
public class DlnaPlayer implements PlayerListener {
    /** onError what for a push; extra tells what failed. */
    public static final int PUSH_ERROR = 210000;
    /**
     * Values passed as onError's extra: no usable renderer after start, a failed play result, and
     * a failed later control, which reports but leaves the push running.
     */
    public static final int PUSH_ERROR_NO_RENDERER = 210001;
    public static final int PUSH_ERROR_PLAY = 210002;
    public static final int PUSH_ERROR_CONTROL = 210003;
    /**
     * Delay before the first poll after a successful play, and between polls.
     */
    private static final int POLL_MILLIS = 1000;
    private static final DlnaPlayer sInstance = new DlnaPlayer();
    /**
     * Created by handler() during the first start and kept afterward; the control methods read
     * this field directly, behind the active check.
     */
    private DlnaControlHandler handler;
    /**
     * Volatile because the public methods write these on the caller's thread while work posted to
     * the handler reads them.
     */
    private volatile ILelinkPlayerListener listener;
    private volatile boolean active;
    private volatile int seekPosition;
    // Handler thread only:
    private Device device;
    /**
     * True from a successful play result until end; position reports and completion depend on it.
     */
    private boolean playing;
    private int volume;
    /**
     * 100 until the renderer reports its maximum; used for volume steps and percentages.
     */
    private int maxVolume = 100;
    /**
     * Queues one position request and one transport-state request, then reposts itself, so polling
     * continues until removeCallbacks in end or in the next start.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(DlnaControlHandler.MSG_GET_POSITION);
            handler.sendEmptyMessage(DlnaControlHandler.MSG_GET_TRANSPORT_STATE);
            handler.postDelayed(this, POLL_MILLIS);
        }
    };

    public static DlnaPlayer getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so concurrent first calls create only one thread and handler; the handler runs
     * on that started thread's Looper.
     */
    private synchronized DlnaControlHandler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("DlnaPlayer");
            thread.start();
            handler = new DlnaControlHandler(HapplayUtils.getApplication(), thread.getLooper());
            handler.setListener(this);
        }
        return handler;
    }

    public void start(ILelinkPlayerListener listener, LelinkServiceInfo info, String url, int type) {
        // The start position is not set here.
        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        playerInfo.setLelinkServiceInfo(info);
        playerInfo.setUrl(url);
        playerInfo.setType(type);
        start(listener, playerInfo);
    }

    /** Without a service info the renderer of the last push is used. */
    public void start(ILelinkPlayerListener listener, final LelinkPlayerInfo playerInfo) {
        // Listener and active are set before anything is queued, so controls issued right after
        // start are accepted and wait behind the start runnable.
        this.listener = listener;
        active = true;
        if (listener != null) {
            listener.onLoading();
        }
        final DlnaControlHandler handler = handler();
        // The device download runs on the handler thread, so start returns at once; getDevice can
        // block there up to its connect and read timeouts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stops the previous push's polling and clears playing, so no position or
                // completion is reported until this play succeeds.
                handler.removeCallbacks(poll);
                playing = false;
                LelinkServiceInfo info = playerInfo.getLelinkServiceInfo();
                // With no service info, device keeps the last push's renderer; on a first push it
                // is still null and the check below fails.
                if (info != null) {
                    device = DlnaManager.getInstance().getDevice(info.getLocation());
                    handler.setDevice(device);
                    handler.setLocalAddress(localAddress(info.getLocation()));
                }
                // A rejected device ends the push and reports PUSH_ERROR with
                // PUSH_ERROR_NO_RENDERER.
                if (!handler.checkDevice(device)) {
                    fail(PUSH_ERROR_NO_RENDERER);
                    return;
                }
                // So an onSeekComplete before any seekTo reports the start position.
                seekPosition = playerInfo.getStartPosition();
                // Ahead of any control sent while the device was loading.
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(DlnaControlHandler.MSG_PLAY, playerInfo));
            }
        });
    }

    public void pause() {
        send(DlnaControlHandler.MSG_PAUSE, null);
    }

    public void resume() {
        send(DlnaControlHandler.MSG_RESUME, null);
    }

    /** position in seconds. */
    public void seekTo(int position) {
        // Ignored when no push is active. The value is stored first for onSeekComplete, then sent
        // as arg1 in milliseconds: 90 s becomes 90000.
        if (active) {
            seekPosition = position;
            handler.obtainMessage(DlnaControlHandler.MSG_SEEK, position * 1000, 0).sendToTarget();
        }
    }

    public void setVolume(int volume) {
        // Sent as given, with no clamping to the renderer's range.
        send(DlnaControlHandler.MSG_SET_VOLUME, volume);
    }

    public void addVolume() {
        changeVolume(1);
    }

    public void subVolume() {
        changeVolume(-1);
    }

    /** Stops a running push; does nothing when none runs. */
    public void stop() {
        send(DlnaControlHandler.MSG_STOP, null);
    }

    /**
     * After end or fail, active is false and commands are dropped instead of queued.
     */
    private void send(int what, Object obj) {
        if (active) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** Reads the renderer's volume, then sets it a tenth of its range up or down. */
    private void changeVolume(final int direction) {
        if (active) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only when updateVolume succeeds. The step is a tenth of maxVolume but at
                    // least 1, and the target is clamped: volume 95 with max 100 going up gives
                    // 105, sent as 100; with max 5 each step is 1.
                    if (handler.updateVolume(device)) {
                        int target = volume + direction * Math.max(1, maxVolume / 10);
                        // Goes through send, so it is dropped if the push ended in the meantime.
                        setVolume(Math.max(0, Math.min(maxVolume, target)));
                    }
                }
            });
        }
    }

    /**
     * ok is true only when data is Boolean.TRUE, so null or any other data counts as failure.
     * Cases that return skip the error report at the end; cases that break reach it.
     */
    @Override
    public void onEvent(int what, Object data) {
        ILelinkPlayerListener listener = this.listener;
        boolean ok = Boolean.TRUE.equals(data);
        switch (what) {
            // A false result fails the push; true marks it playing, requests the maximum volume
            // and starts polling one interval later.
            case 1:
            case 13:
                if (!ok) {
                    fail(PUSH_ERROR_PLAY);
                    return;
                }
                playing = true;
                handler.getMaxVolume(device);
                handler.postDelayed(poll, POLL_MILLIS);
                if (listener != null) {
                    listener.onStart();
                }
                return;
            case 6:
                // A map whose duration and position are Long values, passed on as reported and
                // only while playing.
                HashMap<?, ?> position = (HashMap<?, ?>) data;
                if (playing && listener != null) {
                    listener.onPositionUpdate((Long) position.get("duration"), (Long) position.get("position"));
                }
                return;
            case 8:
                // Stored for changeVolume and the percentage computed below.
                volume = (Integer) data;
                return;
            case 10:
                maxVolume = (Integer) data;
                return;
            case 11:
                // A renderer stop while playing completes the push; a commanded stop already ran
                // end in case 4, so playing is false and onCompletion is not fired as well.
                if (playing && "STOPPED".equals(data)) {
                    end();
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
                return;
            case DlnaControlHandler.MSG_EVENT:
                // Here data is an Integer; a negative one is a failure, otherwise it becomes a
                // percentage of maxVolume: 30 of 60 gives 50.0.
                ok = (Integer) data >= 0;
                if (ok && listener != null) {
                    listener.onVolumeChanged((Integer) data * 100f / maxVolume);
                }
                break;
            case 2:
                if (ok && listener != null) {
                    listener.onPause();
                }
                break;
            case 3:
                if (ok && listener != null) {
                    listener.onStart();
                }
                break;
            case 4:
                // A confirmed stop ends the push before onStop, so later controls are dropped.
                if (ok) {
                    end();
                    if (listener != null) {
                        listener.onStop();
                    }
                }
                break;
            case 5:
                if (ok && listener != null) {
                    // Reports the last value stored in seekPosition.
                    listener.onSeekComplete(seekPosition);
                }
                break;
            // Unknown events are ignored without an error.
            default:
                return;
        }
        // Only break cases get here; a failed control is reported while the push stays active.
        if (!ok && listener != null) {
            listener.onError(PUSH_ERROR, PUSH_ERROR_CONTROL);
        }
    }

    private void fail(int extra) {
        // end runs first so the push is already inactive when onError is delivered.
        end();
        ILelinkPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onError(PUSH_ERROR, extra);
        }
    }

    private void end() {
        active = false;
        playing = false;
        // Removing poll stops the self-reposting requests; the cleared active makes later controls
        // no-ops.
        handler.removeCallbacks(poll);
    }

    /** This device's address on the route to the renderer, or null. */
    private static String localAddress(String location) {
        // Connecting a UDP socket sends nothing; it only makes the system choose a route, so
        // getLocalAddress gives this device's address toward the location's host. Any failure,
        // such as a malformed URL or an unknown host, gives null.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(InetAddress.getByName(new URL(location).getHost()), 1900);
            return socket.getLocalAddress().getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
