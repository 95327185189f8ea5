/*
 * Shows the device-discovery home screen. It lists network devices found through mDNS and keeps
 * one selected device outside that list, in a header panel. It also drives screen mirroring to
 * that device. Discovery results arrive through the ServiceCallback methods, which update the
 * shared device list held by appContext and post MessageEvents that the subscriber turns into
 * adapter refreshes. Pull-to-refresh and load-more both ping the selected device off the UI
 * thread, unselect it if it is silent, then clear the list and restart discovery. QR scanning
 * joins a Wi-Fi network and makes the scanned device current, and confirmation dialogs stop
 * mirroring or disconnect.
 */
package com.ex.paicast.screenassistant.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.activity.BlueBoothActivity;
import com.ex.paicast.screenassistant.activity.ScanActivity;
import com.ex.paicast.screenassistant.adapter.DevicesAdapter;
import com.ex.paicast.screenassistant.interfaces.ServiceCallback;
import com.ex.paicast.screenassistant.manager.MdnsManager;
import com.ex.paicast.screenassistant.model.DeviceEntity;
import com.ex.paicast.screenassistant.model.MessageEvent;
import com.ex.paicast.screenassistant.utils.AppUtil;
import com.ex.paicast.screenassistant.utils.Contants;
import com.ex.paicast.screenassistant.utils.LeMirrorUtils;
import com.ex.paicast.screenassistant.utils.PingUtils;
import com.ex.paicast.screenassistant.widget.MyRefreshHeader;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.thanosfisherman.wifiutils.WifiUtils;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import javax.jmdns.ServiceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页-主要是设备发现
 */
public class HomeFragment extends BaseFragment implements ServiceCallback {

    /**
     * Built in initData over appContext.getDevices(); it stays null until then, which is why
     * initView checks it before notifying.
     */
    private DevicesAdapter adtDevices;
    /**
     * 设备列表
     */
    @BindView(R.id.lv_devices)
    ListView lvDevices;
    /**
     * 默认的连接成功之后的view
     */
    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.sr)
    SmartRefreshLayout sr;

    @BindView(R.id.tv_deviceName)
    TextView tvDeviceName;
    @BindView(R.id.tv_current_device)
    TextView tvCurrentDevice;
    //投屏按钮
    @BindView(R.id.rl_mirroring)
    RelativeLayout rlMirroring;
    //版本号
    @BindView(R.id.tv_version)
    TextView tvVersion;
    /**
     * Created in initData with this fragment as its callback; the refresh handlers call
     * discoverServices on it, so they depend on initData having run.
     */
    private MdnsManager mdnsManager;

    @Override
    public void initView() {
        super.initView();
        // The selected device is shown in the header panel and is taken out of the list below it.
        if (appContext.getDeviceEntity() != null) {//已经有默认的设备了
            rl.setVisibility(View.VISIBLE);
            tvCurrentDevice.setText(getString(R.string.show_curr_device) + appContext.getDeviceEntity().getName());
            tvDeviceName.setText(appContext.getDeviceEntity().getName());
            rlMirroring.setVisibility(View.VISIBLE);//设置投屏可用

            Integer index = null;
            for (int i = 0; i < appContext.getDevices().size(); i++) {
                if (appContext.getDeviceEntity().getIp().equals(appContext.getDevices().get(i).getIp())) {
                    index = i;//存在
                    break;
                }
            }
            if (index != null) {
                appContext.removeDevices(index);//把当前设备从设备列表中删除
            }
            // The adapter is still null when this runs before initData has created it.
            if (adtDevices != null) {
                adtDevices.notifyDataSetChanged();
            }
        } else {
            tvCurrentDevice.setText(getString(R.string.show_curr_device));
            rl.setVisibility(View.GONE);
        }
        tvVersion.setText(AppUtil.getVersion(getContext()));
    }

    @Override
    public void initEvent() {
        super.initEvent();
        sr.setRefreshHeader(new MyRefreshHeader(appContext));
        // Pull-to-refresh: drop the current device if it no longer answers ping, then rediscover.
        // PingUtils.ping blocks, so it runs on a worker thread first (pingThen).
        sr.setOnRefreshListener(refreshLayout -> pingThen(() -> {
            // Runs after pingThen, so currentOnline holds the ping result for the device that was
            // current when the gesture started.
            if (appContext.getDeviceEntity() != null) {//说明当前有选择的设备  需要检测是否离线
                if (!currentOnline) {//设备离线
                    appContext.setDeviceEntity(null);
                    tvCurrentDevice.setText(getString(R.string.show_curr_device));
                    // Unlike the load-more handler below, this one also drops the entry matching
                    // Contants.ip from the list.
                    appContext.removeDevices(Contants.ip);//但删除设备列表中的该设备
                    rl.setVisibility(View.GONE);
                }
            }
            if (!WifiUtils.withContext(getContext()).isWifiConnected()) {
                Toast.makeText(getContext(), R.string.turn_on_wifi_des, Toast.LENGTH_LONG).show();
                // Ends the animation after 1000 ms and skips discovery, leaving the list as it
                // was.
                sr.finishRefresh(1000);
                return;
            }
            // The list restarts holding only the current device, if any; onServiceAdded then
            // appends devices as discovery finds them.
            appContext.clearDevices();
            if (appContext.getDeviceEntity() != null) {
                appContext.addDevices(appContext.getDeviceEntity());
            }
            mdnsManager.discoverServices();
            sr.finishRefresh(1000);

        }));
        // Same flow as pull-to-refresh but ends the load-more gesture, and an offline device is
        // only unselected, not removed from the list.
        sr.setOnLoadMoreListener(refreshLayout -> pingThen(() -> {
            if (appContext.getDeviceEntity() != null) {//说明当前有选择的设备  需要检测是否离线
                if (!currentOnline) {//设备离线
                    appContext.setDeviceEntity(null);
                    tvCurrentDevice.setText(getString(R.string.show_curr_device));
                    rl.setVisibility(View.GONE);
                }
            }
            if (!WifiUtils.withContext(getContext()).isWifiConnected()) {
                Toast.makeText(getContext(), R.string.turn_on_wifi_des, Toast.LENGTH_LONG).show();
                sr.finishLoadMore(1000);
                return;
            }
            appContext.clearDevices();
            if (appContext.getDeviceEntity() != null) {
                appContext.addDevices(appContext.getDeviceEntity());
            }
            mdnsManager.discoverServices();
            sr.finishLoadMore(1000);
        }));
    }

    /** Whether the current device answered the last ping. */
    private volatile boolean currentOnline;

    /** Pings the current device, if any, on a worker thread, then runs next on the UI thread. */
    private void pingThen(Runnable next) {
        DeviceEntity device = appContext.getDeviceEntity();
        // With no current device there is nothing to ping, so next runs right away on the calling
        // thread and currentOnline is left as it was.
        if (device == null) {
            next.run();
            return;
        }
        // The write to currentOnline happens before sr.post queues next, so next reads this ping's
        // result.
        new Thread(() -> {
            currentOnline = PingUtils.ping(device.getIp());
            sr.post(next);
        }).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The visibility hint can arrive before the view is inflated, and initView would then
            // touch unbound views.
            if (mRootView == null) {
                return;
            }
            initView();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // This guard avoids a second registration when initData runs again, because EventBus
        // rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        adtDevices = new DevicesAdapter(getContext(), 0, appContext.getDevices());
        lvDevices.setAdapter(adtDevices);
        adtDevices.setOnItemClickListener(position -> {
            tvCurrentDevice.setText(getString(R.string.show_curr_device) + appContext.getDevices().get(position).getName());
            // The old device is appended at the end before the clicked one is removed, so position
            // still points at the clicked item. Example: list [A,B] with C current; a click on 0
            // gives [A,B,C], A becomes current, and removing 0 leaves [B,C].
            if (appContext.getDeviceEntity() != null) {//切换设备 那么老的设备状态到列表中
                DeviceEntity entity = appContext.getDeviceEntity();
                entity.setConnected(false);
                appContext.getDevices().add(entity);
            } else {
                Log.i("home", "no Device selected");
            }
            appContext.getDevices().get(position).setConnected(true);
            appContext.setDeviceEntity(appContext.getDevices().get(position));
            rl.setVisibility(View.VISIBLE);
            tvDeviceName.setText(appContext.getDeviceEntity().getName());
            appContext.removeDevices(position);//把当前设备从设备列表中删除
            adtDevices.notifyDataSetChanged();//重新刷新
        });
        initMdnsManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 from the scan activity carries the Wi-Fi SSID and password, plus the
        // device name and IP, as extras.
        if (requestCode == Contants.REQUEST_CODE_SCANRESULT && resultCode == 3) {//连接设备
            String ssid = data.getStringExtra("connecting_device_ssid");
            String pwd = data.getStringExtra("connecting_device_pwd");
            Log.i("wifi", "ssid ::" + ssid);
            // The timeout is 4000 * 10 = 40,000 ms. The device becomes current only in success,
            // and initView then shows it and removes any list entry with its IP.
            WifiUtils.withContext(appContext).connectWith(ssid, pwd).setTimeout(4000 * 10).
                    onConnectionResult(new ConnectionSuccessListener() {
                        @Override
                        public void success() {
                            String name = data.getStringExtra("device");
                            String ip = data.getStringExtra("ip");

                            appContext.setDeviceEntity(new DeviceEntity(name, ip));

                            initView();
                            Toast.makeText(getContext(), "SUCCESS!", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void failed(ConnectionErrorCode errorCode) {
                            Toast.makeText(getContext(), "EPIC FAIL!" + errorCode.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(MessageEvent event) {
        // Type 1 comes from onServiceAdded. MAIN delivery lets the adapter refresh on the main
        // thread whatever thread posted the event.
        switch (event.getType()) {
            case 1://其他设备被发现
                adtDevices.notifyDataSetChanged();
                break;

            // Type 3 re-reads the current device through initView, which hides the panel if the
            // selection was cleared.
            case 3://选择的设备中断

                initView();
                break;
        }
    }

    @Override
    public int setContentViewResId() {
        return R.layout.fragment_home;
    }

    private void initMdnsManager() {
        mdnsManager = new MdnsManager(getContext(), this);
    }

    /**
     * Skips the call when initData never created the manager.
     */
    private void teardownJmDNS() {
        if (mdnsManager != null) {
            mdnsManager.stopDiscovery();
        }
    }

    //点击投屏的时候执行
    @OnClick(R.id.rl_mirroring)
    public void mirroring() {
        // A tap while mirroring goes through the confirmation dialog in turnOff. Otherwise any
        // running playback is stopped before mirroring starts.
        if (LeMirrorUtils.isMirroring()) {
            turnOff();
        } else {
            LelinkSourceSDK.getInstance().stopPlay();
            LeMirrorUtils.startMirror();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData and stops the discovery started through
        // mdnsManager.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        teardownJmDNS();
    }

    @OnClick(R.id.rl_turn_off)
    public void turnOff() {
        // In both branches only the positive button acts; cancel just dismisses. While mirroring,
        // confirming stops playback and clears the connected flag but keeps the device selected.
        if (LeMirrorUtils.isMirroring()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.turn_off_title);
            builder.setMessage(R.string.turn_off_tips);
            builder.setPositiveButton(R.string.turn_off_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LelinkSourceSDK.getInstance().stopPlay();
                    LeMirrorUtils.isConnected = false;
                }
            });
            builder.setNegativeButton(R.string.turn_off_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            // When not mirroring, confirming disconnects: the device is marked unconnected,
            // Contants.ip is reset, the selection is cleared, and initView hides the panel.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.turn_off_title);
            builder.setMessage(R.string.turn_off_disconnect_device);
            builder.setPositiveButton(R.string.turn_off_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LelinkSourceSDK.getInstance().stopPlay();
                    //断开设备

                    appContext.getDeviceEntity().setConnected(false);
                    Contants.ip = "";
                    appContext.setDeviceEntity(null);
                    initView();
                }
            });
            builder.setNegativeButton(R.string.turn_off_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    /**
     * 扫码连接设备
     */
    @OnClick(R.id.btn_scan)
    public void scan() {
        Intent intent = new Intent(getContext(), ScanActivity.class);
        // The result comes back in onActivityResult under the same request code.
        startActivityForResult(intent, Contants.REQUEST_CODE_SCANRESULT);
    }

    @Override
    public void onServiceAdded(ServiceInfo serviceInfo) {
        Log.d("xia", "onServiceAdded :" + serviceInfo.getName());
        String ip = null;
        // Only the first IPv4 address is used, and a service without one is not listed. An IP
        // equal to Contants.ip is also skipped, yet the type-1 event is posted either way.
        if (serviceInfo.getInet4Addresses().length > 0) {
            ip = serviceInfo.getInet4Addresses()[0].getHostAddress();
        }
        if (ip != null && !Contants.ip.equals(ip)) {
            appContext.addDevices(new DeviceEntity(serviceInfo.getName(), ip));
        }
        EventBus.getDefault().post(new MessageEvent(1, serviceInfo));
    }

    /**
     * 对应于app中的当前设备断开事件
     */
    @Override
    public void onServiceRemoved(ServiceInfo serviceInfo) {
        String ip = null;
        if (serviceInfo.getInet4Addresses().length > 0) {
            ip = serviceInfo.getInet4Addresses()[0].getHostAddress();
        }
        // The list entry is matched by the service's first IPv4 address. With no address the loop
        // never runs and nothing is removed.
        Integer index = null;
        for (int i = 0; ip != null && i < appContext.getDevices().size(); i++) {
            if (ip.equals(appContext.getDevices().get(i).getIp())) {
                index = i;
                break;
            }
        }
        if (index != null) {
            appContext.removeDevices(index);//把当前设备从设备列表中删除
            adtDevices.notifyDataSetChanged();
        }
        // If the lost service was the current device, it is unselected, and initView below then
        // hides the panel.
        if (appContext.getDeviceEntity() != null && appContext.getDeviceEntity().getIp().equals(ip)) {
            appContext.setDeviceEntity(null);
        }
        initView();
    }


    //手动连接
    @OnClick(R.id.tv_manual)
    public void manual() {
        // Opens the manual connection screen without waiting for a result, unlike scan.
        Intent intent = new Intent(getContext(), BlueBoothActivity.class);
        startActivity(intent);
    }
}
