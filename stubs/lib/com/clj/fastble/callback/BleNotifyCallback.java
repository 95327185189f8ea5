// Stand-in for FastBle's notification callback (com.clj.fastble.callback.BleNotifyCallback), which no registry serves.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Called on the main thread. */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
