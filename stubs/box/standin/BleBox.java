/*
 * Stand-in for the TV box's Bluetooth LE side, played through Robolectric's Bluetooth shadows. It
 * advertises its SKYPI_ name, offers service BLE_SERVICE_UUID with characteristic BLE_WRITE_UUID
 * (write, notify, with the 0x2902 descriptor), takes the Wi-Fi network written to it as JSON
 * {"ssid","pwd"} and, once notifications are on, answers {"message":1,"data":"<its ip>"} when that
 * is the network it can join, {"message":0} when not.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ex.paicast.screenassistant.utils.Contants;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class BleBox {
    private static int count;

    private final String name;
    private final String ssid;
    private final String password;
    private final String ip;
    private final BluetoothDevice device;
    private boolean notifying;
    /** The last network the phone wrote, as the box read it. */
    public String receivedSsid;
    public String receivedPwd;

    /** A box named name that can join the network ssid/password, where it gets the address ip. */
    public BleBox(String name, String ssid, String password, String ip) {
        this.name = name;
        this.ssid = ssid;
        this.password = password;
        this.ip = ip;
        device = ShadowBluetoothDevice.newInstance(String.format("02:00:00:00:00:%02X", ++count));
    }

    /** Starts advertising. The shadow reports only results that exist when a scan starts. */
    public void start() {
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onConnect);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertised = new byte[nameBytes.length + 2];
        advertised[0] = (byte) (nameBytes.length + 1);
        advertised[1] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, advertised, 2, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertised), -50, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(Contants.BLE_SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(Contants.BLE_WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(Contants.BLE_NOTIFY_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        notifying = false;
        final BluetoothGattCallback phone = shadow.getGattCallback();
        // The shadow delivers the phone's writes straight to its callback; the box listens in between.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(g, c, status);
                JSONObject wifi = JSON.parseObject(new String(shadow.getLatestWrittenBytes(), StandardCharsets.UTF_8));
                receivedSsid = wifi.getString("ssid");
                receivedPwd = wifi.getString("pwd");
                if (notifying) {
                    boolean joined = ssid.equals(receivedSsid) && password.equals(receivedPwd);
                    JSONObject answer = new JSONObject();
                    answer.put("message", joined ? 1 : 0);
                    if (joined) {
                        answer.put("data", ip);
                    }
                    phone.onCharacteristicChanged(g, c, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        shadow.notifyConnection(device.getAddress());
    }
}
