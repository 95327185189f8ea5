/*
 * init follows the resumed activity; start builds a MirrorSession whose thread waits for the
 * session it replaces, connects through an RtspClientManager, then loops at FRAME_RATE: it runs
 * queued tasks, posts a draw to the main thread, compresses the bitmap and sends it behind a small
 * header. stop and the sender's callbacks only flip the session's volatile flags; the session
 * thread alone connects, sends, tears down and reports onStart, onError and onStop to the player
 * listener. JPEG quality moves with the bandwidth callbacks between MIN_QUALITY and the level the
 * config gives.
 */
package com.hpplay.sdk.source.mirror;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hpplay.common.StringResource;
import com.hpplay.common.ToastUtils;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.rtsp.AnnounceRtspClient;
import com.hpplay.sdk.source.mirror.rtsp.MirrorRtspClient;
import com.hpplay.sdk.source.mirror.rtsp.RtspClient;
import com.hpplay.sdk.source.mirror.rtsp.RtspClientManager;
import com.hpplay.sdk.source.mirror.sender.SendStateListener;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Mirrors the app's own screen: the foreground activity's window is drawn into a bitmap on the
 * main thread, compressed to JPEG on the session's thread and sent to the receiver through
 * RtspClientManager. One session runs at a time; a new start replaces it.
 */
public class MirrorController {
    private static final String TAG = "MirrorController";
    /** getOption(1048626) while mirroring. */
    public static final int STATE_MIRROR_START = 5;
    /**
     * Floor for the JPEG quality however far the bandwidth callbacks push it down.
     */
    private static final int MIN_QUALITY = 10;
    private Application application;
    /**
     * A weak reference, so a finished activity is not kept alive by the mirror.
     */
    private volatile WeakReference<Activity> foreground = new WeakReference<>(null);
    /**
     * Guarded by this; replaced by start, cleared by stop and by ended.
     */
    private MirrorSession current;

    /** Follows the foreground activity of the app, whose window is what gets mirrored. */
    public synchronized void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        // The lifecycle callbacks are registered once per Application, so repeated init with the
        // same app adds nothing; until an activity resumes after this, draw finds none and no
        // frames are sent.
        if (app != application) {
            application = app;
            app.registerActivityLifecycleCallbacks(lifecycle);
        }
    }

    public synchronized void start(Context context, LelinkPlayerInfo info, ILelinkPlayerListener listener) {
        start(context, info, listener, null);
    }

    /** Mirrors through the given manager (the cloud mirror's), or through one made for the receiver when null. */
    public synchronized void start(Context context, LelinkPlayerInfo info, ILelinkPlayerListener listener,
                                   RtspClientManager manager) {
        // Kept before stop so the new session's thread can join the old one's.
        MirrorSession previous = current;
        stop();
        init(context);
        current = new MirrorSession(new MirrorConfig(context, info), info.getLelinkServiceInfo(), listener, previous);
        // Set before the thread starts; a null manager makes run build one for the receiver.
        current.manager = manager;
        current.thread.start();
    }

    /**
     * Only the swap of current is locked; end just sets flags, and the session thread finishes its
     * frame and tears down on its own.
     */
    public void stop() {
        MirrorSession session;
        synchronized (this) {
            session = current;
            current = null;
        }
        if (session != null) {
            session.end(false);
        }
    }

    public int getState() {
        MirrorSession session = current;
        // Gives 5 only from a successful connectAll until the session reports onStop.
        return session != null && session.started ? STATE_MIRROR_START : 0;
    }

    /** The running mirror's manager while its sound is on (audio out device 1), else null. */
    public RtspClientManager getAudioManager() {
        MirrorSession session = current;
        return session != null && session.started && session.active && session.manager.audioEnabled
                ? session.manager : null;
    }

    /** Adds receivers to the running mirror, or blocks them by ip; done between two frames. */
    public void multiMirror(final boolean add, final List<LelinkServiceInfo> infos) {
        // Tasks run on the session thread at the start of its next frame; making an RtspClient
        // does a network request, so this keeps it off the caller's thread. A session that ends
        // first never runs them.
        final MirrorSession session = current;
        if (session == null || infos == null) {
            return;
        }
        session.tasks.add(new Runnable() {
            @Override
            public void run() {
                LinkedList<RtspClient> adding = new LinkedList<>();
                LinkedList<String> ips = new LinkedList<>();
                for (LelinkServiceInfo info : infos) {
                    if (add) {
                        adding.add(session.client(info));
                    } else {
                        ips.add(info.getIp());
                    }
                }
                if (add) {
                    session.manager.addDevices(adding);
                } else {
                    session.manager.blockDevices(ips);
                }
            }
        });
    }

    private synchronized void ended(MirrorSession session) {
        // Clears only if no newer session has replaced this one meanwhile.
        if (current == session) {
            current = null;
        }
    }

    /**
     * Runs on the main thread (posted by capture); null when there is no foreground activity or
     * its window is not yet laid out.
     */
    private Bitmap draw(MirrorConfig config) {
        Activity activity = foreground.get();
        View decor = activity == null ? null : activity.getWindow().getDecorView();
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(config.videoWidth, config.videoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Maps the window onto the bitmap: a 1080x2340 window at resolution level 2 goes into
        // 540x1170, a scale of 0.5 on both axes.
        canvas.scale(config.videoWidth / (float) decor.getWidth(), config.videoHeight / (float) decor.getHeight());
        decor.draw(canvas);
        return bitmap;
    }

    /**
     * One thread per session; the flags are volatile because stop and the sender's callbacks write
     * them from other threads.
     */
    private class MirrorSession implements Runnable, SendStateListener {
        final Thread thread = new Thread(this, "MirrorSession");
        final MirrorConfig config;
        final LelinkServiceInfo receiver;
        final ILelinkPlayerListener listener;
        final MirrorSession previous;
        final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
        volatile RtspClientManager manager;
        /**
         * The frame loop runs while true; end and a failed connect clear it.
         */
        volatile boolean active = true;
        /**
         * True from a successful connect until onStop is sent.
         */
        volatile boolean started;
        /**
         * Set only by end(true) while still active, so an error after a stop is not reported.
         */
        volatile boolean failed;
        /**
         * While set, frames are neither drawn nor sent.
         */
        volatile boolean blocked;
        /**
         * Set by onNetWorkError; stream acts on it at the top of the next frame.
         */
        volatile boolean reconnect;
        /**
         * Starts at the config's level: bitRateLevel 3 gives 70.
         */
        volatile int quality;

        MirrorSession(MirrorConfig config, LelinkServiceInfo receiver, ILelinkPlayerListener listener,
                      MirrorSession previous) {
            this.config = config;
            this.receiver = receiver;
            this.listener = listener;
            this.previous = previous;
            quality = config.getQuality();
        }

        void end(boolean error) {
            // end(true) while active sets failed; end(false) from stop never does, and once active
            // is false a later end(true) leaves failed as it was.
            failed |= error && active;
            active = false;
        }

        @Override
        public void run() {
            try {
                // the session this one replaces ends at the receiver first
                if (previous != null) {
                    // The old session's teardown at the receiver finishes before this one
                    // connects; an interrupt here leaves without any callback.
                    previous.thread.join();
                }
            } catch (InterruptedException e) {
                return;
            }
            if (manager == null) {
                LinkedList<RtspClient> devices = new LinkedList<>();
                devices.add(client(receiver));
                manager = new RtspClientManager(devices);
            }
            manager.setPlayerListener(listener);
            manager.setAudioEnabled(config.audioOutDevice == 1);
            // A stop during the connect leaves active false, so streaming is skipped.
            if (manager.connectAll(false, null) && active) {
                manager.setDataListener(this);
                config.watchDisplays();
                started = true;
                listener.onStart();
                listener.onInfo(300005, 300007);
                stream(manager);
                config.stopWatching();
            } else {
                active = false;
            }
            // Runs whether or not the connect succeeded.
            manager.stopDevices();
            manager.release();
            // current is cleared before the callbacks, so getState already gives 0 when the
            // listener hears onError or onStop.
            ended(this);
            if (failed) {
                listener.onError(211020, 211036);
            }
            // When the first connectAll fails, failed stays false and started was never set, so
            // the listener hears neither onError nor onStop.
            if (started) {
                started = false;
                listener.onStop();
            }
        }

        /** A Lelink receiver gets the mirror handshake, any other the announce one. */
        RtspClient client(LelinkServiceInfo info) {
            // String.valueOf turns null types into "null", which picks the announce client; either
            // constructor does a GET /info round trip.
            return String.valueOf(info.getTypes()).contains("Lelink") ? new MirrorRtspClient(application, info, config)
                    : new AnnounceRtspClient(application, info, config);
        }

        private void stream(RtspClientManager manager) {
            // 100 ms per frame at FRAME_RATE 10.
            long interval = 1000 / MirrorConfig.FRAME_RATE;
            while (active) {
                // The deadline is taken before the work, so capture and send time count against
                // it; a frame taking over 100 ms sleeps 0.
                long next = System.currentTimeMillis() + interval;
                try {
                    if (reconnect) {
                        reconnect = false;
                        // The current uri lets the receiver resume the session; a failed reconnect
                        // ends it with an error.
                        if (!manager.connectAll(true, manager.getUri())) {
                            end(true);
                            break;
                        }
                        manager.setDataListener(this);
                    }
                    // Drains every queued task before drawing, so receivers change between two
                    // frames.
                    for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
                        task.run();
                    }
                    byte[] frame = blocked ? null : capture();
                    if (frame != null) {
                        DebugAVData.video(frame);
                        // 12 bytes: width and height as shorts, then the send time in ms.
                        ByteBuffer info = ByteBuffer.allocate(12).putShort((short) config.videoWidth)
                                .putShort((short) config.videoHeight).putLong(System.currentTimeMillis());
                        // 8 bytes: the int 1, then the payload length; a 50,000 byte JPEG gives
                        // 50,012.
                        ByteBuffer head = ByteBuffer.allocate(8).putInt(1).putInt(12 + frame.length);
                        // Both buffers are flipped so a reader sees them from position 0;
                        // unflipped they would read as empty.
                        head.flip();
                        info.flip();
                        manager.sendVideoToDevices(head, info, ByteBuffer.wrap(frame));
                    }
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                } catch (Exception e) {
                    HpplayLog.warn(TAG, "mirror ended", e);
                    end(true);
                }
            }
        }

        /** Draws the foreground window on the main thread; null when there is none to draw. */
        private byte[] capture() throws InterruptedException {
            // An array holder, since the posted Runnable can only see effectively final locals.
            final Bitmap[] shot = new Bitmap[1];
            final CountDownLatch drawn = new CountDownLatch(1);
            // View drawing has to happen on the main thread; this thread waits on the latch for
            // it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    shot[0] = draw(config);
                    drawn.countDown();
                }
            });
            // After a second without a drawing, or with no window to draw, the frame is skipped.
            if (!drawn.await(1, TimeUnit.SECONDS) || shot[0] == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compression uses whatever quality the callbacks have set by now.
            shot[0].compress(Bitmap.CompressFormat.JPEG, quality, out);
            shot[0].recycle();
            return out.toByteArray();
        }

        @Override
        public void onBandwidthReduce(int level) {
            ToastUtils.showToast(StringResource.getString(StringResource.NETWORK_WEAK));
            // E.g. quality 70 and level 2 give 60, never below 10.
            quality = Math.max(MIN_QUALITY, quality - 5 * level);
        }

        @Override
        public void onBandwidthRise() {
            // Climbs 10 at a time up to the config's level: 60 becomes 70, and 70 stays 70 at
            // bitRateLevel 3.
            quality = Math.min(config.getQuality(), quality + 10);
        }

        @Override
        public void blockCodec() {
            blocked = true;
        }

        @Override
        public void unlockCodec() {
            blocked = false;
        }

        @Override
        public void onBitrateCallback(int rate) {
            // Clamped into [10, config quality]: a rate of 500 at bitRateLevel 3 gives 70.
            quality = Math.max(MIN_QUALITY, Math.min(config.getQuality(), rate));
        }

        @Override
        public void onNetWorkError() {
            ToastUtils.showToast(StringResource.getString(StringResource.NETWORK_WEAK));
            reconnect = true;
        }

        @Override
        public void onBroken() {
            end(true);
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Only resume and pause are tracked; the other callbacks do nothing.
            foreground = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears only if the paused activity is still the tracked one, so a newer activity
            // that resumed first is kept.
            if (foreground.get() == activity) {
                foreground = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
