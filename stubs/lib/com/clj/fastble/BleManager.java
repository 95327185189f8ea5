// Stand-in for FastBle's manager (com.clj.fastble.BleManager), which no registry serves: scan, connect,
// notify and write over Android's Bluetooth LE API, every callback on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one Connection per MAC address, moves every system callback to the main thread, and closes
 * a connection on failure, connect timeout or disconnect, dropping it from the map. Unlike
 * FastBle, it has no read, indicate, MTU, RSSI or reconnect calls. Writes and notifications here
 * get no operation timeout, where FastBle gives up after a default operate time, so if a GATT
 * callback never arrives, the caller's callback is never called.
 */
public class BleManager {
    private static final long SCAN_TIMEOUT_MS = 10000;
    private static final long CONNECT_TIMEOUT_MS = 10000;
    /** Client Characteristic Configuration descriptor: writing it switches notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Application context;
    private BluetoothAdapter adapter;
    private Runnable scanFinish;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBle() {
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Scans for SCAN_TIMEOUT_MS; reports each device once, then the whole list. */
    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanFinish != null) {
            main.post(() -> callback.onScanStarted(false));
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                final BleDevice device = new BleDevice(result.getDevice(),
                        record == null ? null : record.getDeviceName());
                main.post(() -> {
                    if (scanFinish == null) {
                        return;
                    }
                    for (BleDevice d : found) {
                        if (d.getMac().equals(device.getMac())) {
                            return;
                        }
                    }
                    found.add(device);
                    callback.onScanning(device);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                main.post(BleManager.this::cancelScan);
            }
        };
        scanFinish = () -> {
            scanFinish = null;
            if (adapter.isEnabled()) {
                scanner.stopScan(scanCallback);
            }
            callback.onScanFinished(new ArrayList<>(found));
        };
        main.post(() -> callback.onScanStarted(true));
        scanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
        main.postDelayed(scanFinish, SCAN_TIMEOUT_MS);
    }

    /** Ends the running scan now; its callback gets onScanFinished. */
    public void cancelScan() {
        Runnable finish = scanFinish;
        if (finish != null) {
            main.removeCallbacks(finish);
            finish.run();
        }
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        disconnect(bleDevice);
        final Connection connection = new Connection(bleDevice, callback);
        callback.onStartConnect();
        if (!isBlueEnable()) {
            main.post(() -> callback.onConnectFail(bleDevice,
                    new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth is off")));
            return null;
        }
        connections.put(bleDevice.getMac(), connection);
        BluetoothDevice device = bleDevice.getDevice();
        connection.gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? device.connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE)
                : device.connectGatt(context, false, connection);
        main.postDelayed(connection.timeout, CONNECT_TIMEOUT_MS);
        return connection.gatt;
    }

    /** Turns notifications on (writes the 0x2902 descriptor) and reports every changed value. */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null
                : connection.find(serviceUuid, notifyUuid);
        BluetoothGattDescriptor descriptor = characteristic == null ? null
                : characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            failLater(callback, "no notifiable characteristic " + notifyUuid);
            return;
        }
        BluetoothGatt gatt = connection.gatt;
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        byte[] enable = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        boolean started;
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            started = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeDescriptor(descriptor, enable) == BluetoothStatusCodes.SUCCESS;
        } else {
            descriptor.setValue(enable);
            started = gatt.writeDescriptor(descriptor);
        }
        if (!started) {
            connection.notifyCallbacks.remove(characteristic.getUuid());
            failLater(callback, "notifications could not be enabled on " + notifyUuid);
        }
    }

    /** Writes data in one GATT write (with response unless the characteristic only takes writes without). */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data,
                      BleWriteCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = connection == null ? null
                : connection.find(serviceUuid, writeUuid);
        if (characteristic == null || data == null) {
            failLater(callback, "nothing to write to " + writeUuid);
            return;
        }
        BluetoothGatt gatt = connection.gatt;
        int properties = characteristic.getProperties();
        int type = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                && (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        connection.writeCallbacks.put(characteristic.getUuid(), callback);
        connection.written.put(characteristic.getUuid(), data.clone());
        boolean started;
        // The whole array goes out in one GATT write, unlike FastBle, whose default write splits
        // data into 20-byte packets and calls onWriteSuccess once per packet with its index and
        // count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            started = gatt.writeCharacteristic(characteristic, data, type) == BluetoothStatusCodes.SUCCESS;
        } else {
            characteristic.setWriteType(type);
            characteristic.setValue(data);
            started = gatt.writeCharacteristic(characteristic);
        }
        if (!started) {
            connection.writeCallbacks.remove(characteristic.getUuid());
            failLater(callback, "write to " + writeUuid + " could not start");
        }
    }

    /** Disconnects; a connected device's callback gets onDisConnected(true, ...). */
    public void disconnect(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection == null) {
            return;
        }
        connection.active = true;
        if (connection.connected) {
            connection.gatt.disconnect();
        } else {
            connection.close();
        }
    }

    /** Stops the scan and closes every connection without further callbacks. */
    public void destroy() {
        cancelScan();
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
        }
    }

    private void failLater(BleNotifyCallback callback, String description) {
        main.post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, description)));
    }

    private void failLater(BleWriteCallback callback, String description) {
        main.post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, description)));
    }

    /** One device's GATT link; the system's callbacks are moved to the main thread here. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Map<UUID, BleWriteCallback> writeCallbacks = new HashMap<>();
        final Map<UUID, byte[]> written = new HashMap<>();
        final Runnable timeout = () -> fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timed out"));
        BluetoothGatt gatt;
        boolean connected;
        boolean active;
        boolean closed;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = connected ? gatt.getService(UUID.fromString(serviceUuid)) : null;
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        }

        void close() {
            closed = true;
            main.removeCallbacks(timeout);
            if (connections.get(device.getMac()) == this) {
                connections.remove(device.getMac());
            }
            if (gatt != null) {
                if (connected) {
                    gatt.disconnect();
                }
                gatt.close();
            }
        }

        void fail(BleException exception) {
            if (!closed) {
                close();
                callback.onConnectFail(device, exception);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (closed) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery failed"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    if (connected) {
                        connected = false;
                        close();
                        callback.onDisConnected(active, device, g, status);
                    } else {
                        fail(new BleException(BleException.ERROR_CODE_GATT, "connect failed, status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (closed || connected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    main.removeCallbacks(timeout);
                    connected = true;
                    callback.onConnectSuccess(device, g, status);
                } else {
                    fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery failed, status " + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            UUID uuid = descriptor.getCharacteristic().getUuid();
            main.post(() -> {
                BleNotifyCallback notify = notifyCallbacks.get(uuid);
                if (closed || notify == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notify.onNotifySuccess();
                } else {
                    notifyCallbacks.remove(uuid);
                    notify.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT,
                            "enabling notifications failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            changed(characteristic.getUuid(), value);
        }

        /** Before Android 13 the value comes in the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic.getUuid(), characteristic.getValue());
        }

        private void changed(UUID uuid, byte[] value) {
            final byte[] data = value == null ? new byte[0] : value.clone();
            main.post(() -> {
                BleNotifyCallback notify = notifyCallbacks.get(uuid);
                if (!closed && notify != null) {
                    notify.onCharacteristicChanged(data);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            main.post(() -> {
                BleWriteCallback write = writeCallbacks.remove(uuid);
                byte[] data = written.remove(uuid);
                if (closed || write == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    write.onWriteSuccess(1, 1, data);
                } else {
                    write.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write failed, status " + status));
                }
            });
        }
    }
}
