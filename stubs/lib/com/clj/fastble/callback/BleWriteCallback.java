// Stand-in for FastBle's write callback (com.clj.fastble.callback.BleWriteCallback), which no registry serves.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Called on the main thread. The data goes in one write, so current and total are both 1. */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
