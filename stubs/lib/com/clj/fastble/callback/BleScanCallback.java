// Stand-in for FastBle's scan callback (com.clj.fastble.callback.BleScanCallback), which no registry serves.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Called on the main thread; each device is reported once per scan. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
