package com.hpplay.sdk.source.process;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A long-lived worker that runs LelinkSdkManager's browse. startBrowse and stopBrowse queue a
 * command; the flags are fixed for the thread's life.
 */
class BrowseThread extends Thread {
    private final boolean isNeedIp;
    private final boolean caidOnly;
    /**
     * Unbounded, so offer never fails and commands run in the order they were called.
     */
    private final LinkedBlockingQueue<Boolean> commands = new LinkedBlockingQueue<>();

    BrowseThread(boolean isNeedIp, boolean caidOnly) {
        super("BrowseThread");
        this.isNeedIp = isNeedIp;
        this.caidOnly = caidOnly;
        // Daemon, so a blocked take does not keep the process alive.
        setDaemon(true);
    }

    void startBrowse() {
        commands.offer(true);
    }

    void stopBrowse() {
        commands.offer(false);
    }

    @Override
    public void run() {
        // An interrupt ends the loop, and any commands still queued are dropped.
        try {
            while (true) {
                if (commands.take()) {
                    LelinkSdkManager.getInstance().startBrowse(isNeedIp, caidOnly);
                } else {
                    LelinkSdkManager.getInstance().stopBrowse();
                }
            }
        } catch (InterruptedException e) {
            // the thread ends; the service replaces it on the next browse
        }
    }
}
