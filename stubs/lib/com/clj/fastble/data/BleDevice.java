// Stand-in for FastBle's device (com.clj.fastble.data.BleDevice), which no registry serves.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice mDevice;
    private final String mName;

    /** @param name the advertised name, or null to ask the device */
    public BleDevice(BluetoothDevice device, String name) {
        mDevice = device;
        mName = name != null ? name : device.getName();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mName;
    }

    public String getMac() {
        return mDevice.getAddress();
    }
}
