package com.ex.paicast.screenassistant;

import android.app.Application;

import com.clj.fastble.BleManager;
import com.ex.paicast.screenassistant.manager.CastManager;
import com.ex.paicast.screenassistant.model.DeviceEntity;
import com.ex.paicast.screenassistant.sql.DaoMaster;
import com.ex.paicast.screenassistant.sql.DaoSession;
import com.ex.paicast.screenassistant.utils.Contants;
import com.ex.paicast.screenassistant.utils.LeMirrorUtils;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The application: owns the one live device list and the current device, and binds the casting
 * SDK at start.
 */
public class AppContext extends Application {
    /**
     * Set in onCreate; before the application object is created this is null.
     */
    private static AppContext instance;

    // One list for the whole app; the Home adapter wraps it, so it is never replaced.
    private final List<DeviceEntity> devices = new ArrayList<>();
    private DeviceEntity deviceEntity;
    private DaoSession daoSession;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // OkGo and BleManager get the application context before any screen makes a request or
        // starts a scan.
        OkGo.getInstance().init(this);
        BleManager.getInstance().init(this);

        LelinkSourceSDK sdk = LelinkSourceSDK.getInstance();
        sdk.bindSdk(this, getString(R.string.lelink_app_id), getString(R.string.lelink_app_secret),
                LeMirrorUtils.mBindSdkListener);
        sdk.setBrowseResultListener(LeMirrorUtils.mBrowseListener);
        sdk.setConnectListener(LeMirrorUtils.mConnectListener);
        // CastManager is the SDK's only play listener; screens register with CastManager, not with
        // the SDK.
        sdk.setPlayListener(CastManager.getInstance());
    }

    public List<DeviceEntity> getDevices() {
        return devices;
    }

    /**
     * A device already listed under the same IP is not added again.
     */
    public void addDevices(DeviceEntity entity) {
        for (DeviceEntity device : devices) {
            // Every listed device needs a non-null IP for this comparison.
            if (device.getIp().equals(entity.getIp())) {
                return;
            }
        }
        devices.add(entity);
    }

    public void clearDevices() {
        devices.clear();
    }

    public void removeDevices(int index) {
        // The index must be within the list or remove throws.
        devices.remove(index);
    }

    public void removeDevices(String ip) {
        Iterator<DeviceEntity> it = devices.iterator();
        while (it.hasNext()) {
            // Removes every entry with this IP, not just the first.
            if (it.next().getIp().equals(ip)) {
                it.remove();
            }
        }
    }

    /** The database opens on first use. */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            // Opened on the calling thread, the first time any caller asks; later calls reuse this
            // session.
            daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "screen_assistant.db").getWritableDb()).newSession();
        }
        return daoSession;
    }

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    /**
     * Every request goes to Contants.ip, so it follows the selection. Clearing the selection
     * leaves it as it is.
     */
    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
        if (deviceEntity != null) {
            Contants.ip = deviceEntity.getIp();
        }
    }
}
