/*
 * A thread-safe list of timestamps; getTimestamps returns a copy, so readers never hold the lock
 * or see later additions.
 */
package com.hpplay.sdk.source.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Timestamps recorded by DebugTimestampThread, shared with the Session.
 */
public class DebugTimestampBean {
    private final List<Long> timestamps = new ArrayList<>();

    public synchronized void addTimestamp(long timestamp) {
        timestamps.add(timestamp);
    }

    public synchronized List<Long> getTimestamps() {
        return new ArrayList<>(timestamps);
    }
}
