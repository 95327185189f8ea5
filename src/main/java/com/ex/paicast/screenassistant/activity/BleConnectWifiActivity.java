/*
 * sendWifi scans for the name passed in the intent and stops the scan at the first match;
 * onScanFinished then connects. On a successful connection, writeWifi enables notifications and
 * only then writes the credentials, and the box's notification ends the flow in showResult and, on
 * success, joined. The send button stays disabled from the click until showResult runs, and
 * onDisConnected reads that state to tell an unfinished exchange. Saved networks fill the history
 * list, and tapping one copies its SSID and password into the fields.
 */
package com.ex.paicast.screenassistant.activity;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.model.BaseResponseEntity;
import com.ex.paicast.screenassistant.model.ConnectedWifiEntity;
import com.ex.paicast.screenassistant.model.DeviceEntity;
import com.ex.paicast.screenassistant.model.MessageEvent;
import com.ex.paicast.screenassistant.sql.ConnectedWifiEntityDao;
import com.ex.paicast.screenassistant.utils.Contants;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives a box found over BLE the Wi-Fi network to join. The credentials go to BLE_WRITE_UUID as
 * JSON {"ssid","pwd"}; the box answers through a notification on the same characteristic, in the
 * form of its HTTP answers: message 1 and its IP as data when it joined, message 0 when not.
 */
public class BleConnectWifiActivity extends BaseActivity {
    private String deviceName;
    private EditText etWifiSsid;
    private EditText etWifiPwd;
    private Button btnSendWifi;
    private TextView tvBleResult;
    private ConnectedWifiEntityDao wifiDao;
    /**
     * wifiHistory and wifiNames run in parallel: entry i of wifiNames, shown in the list, is the
     * SSID of wifiHistory entry i, which the item click relies on to fill both fields.
     */
    private final List<ConnectedWifiEntity> wifiHistory = new ArrayList<>();
    private final List<String> wifiNames = new ArrayList<>();
    private ArrayAdapter<String> historyAdapter;
    /**
     * The box matched by the current scan; it is reset to null at each send so a match from an
     * earlier scan is not reused, and it is disconnected in onDestroy if set.
     */
    private BleDevice bleDevice;

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.ble_connect_wifi);
        // The name picked in BlueBoothActivity; it is both shown and used to match scan results by
        // exact name.
        deviceName = getIntent().getStringExtra(Contants.BLE_KEY_CONNECT_DEVICE_NAME);
        ((TextView) findViewById(R.id.tv_ble_device_name)).setText(deviceName);
        etWifiSsid = findViewById(R.id.et_wifi_ssid);
        etWifiPwd = findViewById(R.id.et_wifi_pwd);
        btnSendWifi = findViewById(R.id.btn_send_wifi);
        tvBleResult = findViewById(R.id.tv_ble_result);
    }

    @Override
    public void initData() {
        super.initData();
        wifiDao = appContext.getDaoSession().getConnectedWifiEntityDao();
        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, wifiNames);
        ListView lvWifiHistory = findViewById(R.id.lv_wifi_history);
        lvWifiHistory.setAdapter(historyAdapter);
        lvWifiHistory.setOnItemClickListener((parent, view, position, id) -> {
            etWifiSsid.setText(wifiHistory.get(position).getSsid());
            etWifiPwd.setText(wifiHistory.get(position).getPassword());
        });
        // Runs after the adapter is created, because loadWifiHistory ends by notifying it.
        loadWifiHistory();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        btnSendWifi.setOnClickListener(v -> sendWifi());
    }

    private void loadWifiHistory() {
        // Both lists are rebuilt from the database on each call, so after joined saves or updates
        // a row the list shows it once.
        wifiHistory.clear();
        wifiHistory.addAll(wifiDao.loadAll());
        wifiNames.clear();
        for (ConnectedWifiEntity entity : wifiHistory) {
            wifiNames.add(entity.getSsid());
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Scans for the box by its name, then connects and sends the network.
     */
    private void sendWifi() {
        final String ssid = etWifiSsid.getText().toString();
        final String pwd = etWifiPwd.getText().toString();
        // Only the SSID must be non-empty; an empty password is still sent, as an empty "pwd"
        // value.
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(this, R.string.ble_ssid_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until showResult re-enables it, which blocks a second send while one is
        // in flight.
        btnSendWifi.setEnabled(false);
        tvBleResult.setText(getString(R.string.ble_connecting, deviceName));
        bleDevice = null;
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    showResult(getString(R.string.ble_device_not_found));
                }
            }

            @Override
            public void onScanning(BleDevice device) {
                // Only the first device whose name equals deviceName is kept; cancelScan stops
                // scanning once it is found, and connecting is left to onScanFinished.
                if (bleDevice == null && TextUtils.equals(deviceName, device.getName())) {
                    bleDevice = device;
                    BleManager.getInstance().cancelScan();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (bleDevice == null) {
                    // No device named deviceName was seen during the scan, for example when the
                    // box is off or out of range.
                    showResult(getString(R.string.ble_device_not_found));
                } else {
                    connect(bleDevice, ssid, pwd);
                }
            }
        });
    }

    private void connect(BleDevice device, final String ssid, final String pwd) {
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                showResult(getString(R.string.ble_connect_failed));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                writeWifi(bleDevice, ssid, pwd);
            }

            // Any disconnect after showResult has run, including the one requested after the box
            // answers, finds the button enabled and shows nothing more.
            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt,
                                       int status) {
                // Lost before the box answered.
                if (!btnSendWifi.isEnabled()) {
                    showResult(getString(R.string.ble_connect_failed));
                }
            }
        });
    }

    /**
     * Turns the box's notifications on first, so its answer to the write is not missed.
     */
    private void writeWifi(final BleDevice device, final String ssid, final String pwd) {
        BleManager.getInstance().notify(device, Contants.BLE_SERVICE_UUID, Contants.BLE_WRITE_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // For example, ssid Home and pwd 1234 give an object holding "ssid":"Home"
                        // and "pwd":"1234", sent as its UTF-8 bytes.
                        JSONObject wifi = new JSONObject();
                        wifi.put("ssid", ssid);
                        wifi.put("pwd", pwd);
                        BleManager.getInstance().write(device, Contants.BLE_SERVICE_UUID, Contants.BLE_WRITE_UUID,
                                wifi.toJSONString().getBytes(StandardCharsets.UTF_8), new BleWriteCallback() {
                                    // A completed write is not reported; the result waits for the
                                    // box's notification.
                                    @Override
                                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                    }

                                    @Override
                                    public void onWriteFailure(BleException exception) {
                                        failed(device);
                                    }
                                });
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        failed(device);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        BaseResponseEntity answer = JSON.parseObject(new String(data, StandardCharsets.UTF_8),
                                BaseResponseEntity.class);
                        // The result is shown first, which re-enables the button, and the
                        // connection is dropped after, so onDisConnected sees an enabled button
                        // and adds no failure message.
                        showResult(answer.getMessage() == 1
                                ? getString(R.string.ble_wifi_success, answer.getData())
                                : getString(R.string.ble_wifi_failed));
                        BleManager.getInstance().disconnect(device);
                        if (answer.getMessage() == 1) {
                            // joined receives the IP from data; an empty data still saves the
                            // network but sets no current device.
                            joined(ssid, pwd, answer.getData());
                        }
                    }
                });
    }

    /**
     * Shared by the notify and write failures: it reports the failure and drops the connection.
     */
    private void failed(BleDevice device) {
        showResult(getString(R.string.ble_connect_failed));
        BleManager.getInstance().disconnect(device);
    }

    /**
     * Remembers the network (one row per SSID) and makes the box current when it gave its IP.
     */
    private void joined(String ssid, String pwd, String ip) {
        // Looks up the row for this SSID; the existing row is updated in place, so joining the
        // same network again replaces its password instead of adding a second row.
        ConnectedWifiEntity entity = wifiDao.queryBuilder()
                .where(ConnectedWifiEntityDao.Properties.Ssid.eq(ssid)).unique();
        if (entity == null) {
            entity = new ConnectedWifiEntity(null, ssid, pwd);
        } else {
            entity.setPassword(pwd);
        }
        wifiDao.insertOrReplace(entity);
        loadWifiHistory();
        if (!TextUtils.isEmpty(ip)) {
            // setDeviceEntity also points Contants.ip at this box, so later control requests go to
            // it.
            appContext.setDeviceEntity(new DeviceEntity(deviceName, ip));
            // Home rebuilds its header from the current device.
            EventBus.getDefault().post(new MessageEvent(3, null));
        }
    }

    private void showResult(String text) {
        // Every end of the flow passes through here, which is what re-enables the send button.
        tvBleResult.setText(text);
        btnSendWifi.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Stops a scan that is still running and drops any connection, so neither outlives the
        // screen.
        BleManager.getInstance().cancelScan();
        if (bleDevice != null) {
            BleManager.getInstance().disconnect(bleDevice);
        }
        super.onDestroy();
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_ble_connect_wifi;
    }
}
