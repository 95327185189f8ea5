/*
 * Lists BLE boxes during one scan. Each advertised name starting with Contants.BLE_START_WORLD is
 * added once. Tapping one stops the scan, opens BleConnectWifiActivity with that name and closes
 * this screen. The tip shows no devices when the scan cannot start or ends empty, and is hidden
 * once names were found.
 */
package com.ex.paicast.screenassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.utils.Contants;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth set-up: lists the boxes found over BLE (advertised names starting with
 * Contants.BLE_START_WORLD); the one picked gets its Wi-Fi network in BleConnectWifiActivity.
 */
public class BlueBoothActivity extends BaseActivity {
    /**
     * Names are kept rather than devices, because the next screen finds the box again by scanning
     * for this name.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvBleTips;

    @Override
    public void initView() {
        super.initView();
        setTitile(R.string.ble_devices);
        tvBleTips = findViewById(R.id.tv_ble_tips);
    }

    @Override
    public void initData() {
        super.initData();
        // The same gate as ScanActivity: without BLE or with Bluetooth off the screen closes.
        if (!BleManager.getInstance().isSupportBle()) {
            Toast.makeText(this, R.string.ble_not_supports, Toast.LENGTH_LONG).show();
            finish();
            // Returning here skips the adapter and scan set-up; finish has already been called, so
            // the screen closes without them.
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            Toast.makeText(this, R.string.ble_disabled_tips, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ListView lvBleDevices = findViewById(R.id.lv_ble_devices);
        lvBleDevices.setAdapter(adapter);
        lvBleDevices.setOnItemClickListener((parent, view, position, id) -> {
            // Scanning stops before the next screen starts its own scan for the chosen name.
            BleManager.getInstance().cancelScan();
            Intent intent = new Intent(this, BleConnectWifiActivity.class);
            intent.putExtra(Contants.BLE_KEY_CONNECT_DEVICE_NAME, names.get(position));
            startActivity(intent);
            finish();
        });
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (!success) {
                    tvBleTips.setText(R.string.no_devices);
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                String name = bleDevice.getName();
                // Unnamed devices and other prefixes are skipped, and a name already listed is not
                // added again, so repeated advertisements from one box, or two boxes sharing a
                // name, give one row.
                if (name != null && name.startsWith(Contants.BLE_START_WORLD) && !names.contains(name)) {
                    names.add(name);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                if (names.isEmpty()) {
                    tvBleTips.setText(R.string.no_devices);
                } else {
                    tvBleTips.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the scan if the screen closes while it runs, for example on back before the scan
        // finishes.
        BleManager.getInstance().cancelScan();
        super.onDestroy();
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_blue_booth;
    }
}
