/*
 * A single instance is registered as the SDK's player listener in AppContext; screens register
 * with addPlayerListener and leave with removeListener. Each callback is wrapped as a Call and
 * passed to fanOut, which runs it for each listener on the main thread. It runs at once when
 * already on the main thread and is posted otherwise.
 */
package com.ex.paicast.screenassistant.manager;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's player listener: hands every callback on to the registered listeners, on the main
 * thread.
 */
public class CastManager implements ILelinkPlayerListener {
    private static final CastManager instance = new CastManager();
    /**
     * Copy-on-write lets a listener add or remove itself during a pass without breaking the loop;
     * that pass still sees the list as it was when it began.
     */
    private final List<ILelinkPlayerListener> listeners = new CopyOnWriteArrayList<>();

    public static CastManager getInstance() {
        return instance;
    }

    public void addPlayerListener(ILelinkPlayerListener listener) {
        // A listener is added once and a repeated registration is ignored, so it gets each
        // callback once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ILelinkPlayerListener listener) {
        listeners.remove(listener);
    }

    private interface Call {
        void on(ILelinkPlayerListener listener);
    }

    private void fanOut(Call call) {
        Runnable run = () -> {
            for (ILelinkPlayerListener listener : listeners) {
                call.on(listener);
            }
        };
        // From another thread the pass is posted and runs after the SDK call has returned, using
        // the arguments captured in the lambda.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    @Override
    public void onLoading() {
        fanOut(ILelinkPlayerListener::onLoading);
    }

    @Override
    public void onStart() {
        fanOut(ILelinkPlayerListener::onStart);
    }

    @Override
    public void onPause() {
        fanOut(ILelinkPlayerListener::onPause);
    }

    @Override
    public void onCompletion() {
        fanOut(ILelinkPlayerListener::onCompletion);
    }

    @Override
    public void onStop() {
        fanOut(ILelinkPlayerListener::onStop);
    }

    @Override
    public void onSeekComplete(int position) {
        // position is captured by the lambda, so a posted pass still delivers the value from this
        // call.
        fanOut(l -> l.onSeekComplete(position));
    }

    @Override
    public void onInfo(int what, int extra) {
        fanOut(l -> l.onInfo(what, extra));
    }

    @Override
    public void onInfo(int what, String data) {
        fanOut(l -> l.onInfo(what, data));
    }

    @Override
    public void onError(int what, int extra) {
        fanOut(l -> l.onError(what, extra));
    }

    @Override
    public void onVolumeChanged(float percent) {
        fanOut(l -> l.onVolumeChanged(percent));
    }

    @Override
    public void onPositionUpdate(long duration, long position) {
        fanOut(l -> l.onPositionUpdate(duration, position));
    }
}
