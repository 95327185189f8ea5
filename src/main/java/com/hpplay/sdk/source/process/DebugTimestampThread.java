package com.hpplay.sdk.source.process;

import com.hpplay.sdk.source.bean.DebugTimestampBean;

/**
 * A long-lived worker that records a timestamp into the shared bean every second while started.
 */
class DebugTimestampThread extends Thread {
    private static final long INTERVAL = 1000;
    private final DebugTimestampBean bean;
    /**
     * Guarded by this object's monitor.
     */
    private boolean started;

    DebugTimestampThread(DebugTimestampBean bean) {
        super("DebugTimestampThread");
        this.bean = bean;
        setDaemon(true);
    }

    synchronized void startTimestamp() {
        started = true;
        // Wakes run when it is waiting for a start.
        notifyAll();
    }

    synchronized void stopTimestamp() {
        // Does not interrupt a sleep; at most one more timestamp can be recorded after this.
        started = false;
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    // Loops so that a spurious wakeup does not start recording.
                    while (!started) {
                        wait();
                    }
                }
                bean.addTimestamp(System.currentTimeMillis());
                // The interval adds to the time addTimestamp takes, so the ticks drift past one
                // second.
                Thread.sleep(INTERVAL);
            }
        } catch (InterruptedException e) {
            // the thread ends; the service replaces it on the next start
        }
    }
}
