package com.hpplay.sdk.source.process;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.source.LogCallback;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.IDebugAVListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.ServiceBrowser;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ICreatePinCodeListener;
import com.hpplay.sdk.source.browse.api.ICreateShortUrlListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.mirror.MirrorController;
import com.hpplay.sdk.source.player.DlnaPlayer;

import com.hpplay.sdk.source.utils.SdkContextManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's engine behind LelinkSdkService's binder: it keeps the listeners and options and runs
 * browse, mirror, push and the other services.
 */
public class LelinkSdkManager {
    private static final LelinkSdkManager sInstance = new LelinkSdkManager();
    private final Map<Integer, Object[]> options = new HashMap<>();
    private IBrowseListener browseListener;
    private IDebugAVListener debugAVListener;
    private ILelinkPlayerListener playerListener;
    private IConnectListener connectListener;
    private InteractiveAdListener interactiveListener;
    private IRelevantInfoListener relevantInfoListener;
    private LogCallback logCallback;
    private final ServiceBrowser browser = new ServiceBrowser();
    private final MirrorController mirrorController = new MirrorController();

    public static LelinkSdkManager getInstance() {
        return sInstance;
    }

    public void startGetPhoneState(Context context) {
    }

    public void initSdk(Context context, String appId, String appSecret, String userId, String channel, String deviceId) {
        mirrorController.init(context);
    }

    public void setBrowseListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setDebugAVListener(IDebugAVListener listener) {
        debugAVListener = listener;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setInteractiveListener(InteractiveAdListener listener) {
        interactiveListener = listener;
    }

    public void setRelevantInfoListener(IRelevantInfoListener listener) {
        relevantInfoListener = listener;
    }

    public void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Driven by BrowseThread. */
    void startBrowse(boolean isNeedIp, boolean caidOnly) {
        browser.start(SdkContextManager.getInstance().getContext(), browseListener);
    }

    void stopBrowse() {
        browser.stop();
    }

    public void seekTo(int position) {
        DlnaPlayer.getInstance().seekTo(position);
    }

    public void connect(LelinkServiceInfo info) {
    }

    public boolean disConnect(LelinkServiceInfo info) {
        return false;
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        return null;
    }

    public void startPlayMedia(LelinkServiceInfo info, String url, int type, boolean isUseRemoteCache) {
        DlnaPlayer.getInstance().start(playerListener, info, url, type);
    }

    public void startPlayMedia(LelinkPlayerInfo playerInfo) {
        DlnaPlayer.getInstance().start(playerListener, playerInfo);
    }

    public void startMirror(Context context, LelinkPlayerInfo playerInfo) {
        mirrorController.start(context, playerInfo, playerListener);
    }

    public void resume() {
        DlnaPlayer.getInstance().resume();
    }

    public void pause() {
        DlnaPlayer.getInstance().pause();
    }

    public void addVolume() {
        DlnaPlayer.getInstance().addVolume();
    }

    public void subVolume() {
        DlnaPlayer.getInstance().subVolume();
    }

    public void setVolume(int volume) {
        DlnaPlayer.getInstance().setVolume(volume);
    }

    public void stopPlay() {
        mirrorController.stop();
        DlnaPlayer.getInstance().stop();
    }

    public void isDebug(boolean isDebug) {
    }

    public void isDebugTimestamp(boolean isDebug) {
        Session.getInstance().setDebugTimestamp(isDebug);
    }

    public void setOption(int key, Object... values) {
        synchronized (options) {
            options.put(key, values);
        }
    }

    /**
     * The first value stored under the key as an int (a number, or a string that holds one); 0
     * when there is none.
     */
    public int getOption(int key) {
        if (key == 1048626) {
            return mirrorController.getState();
        }
        Object[] values;
        synchronized (options) {
            values = options.get(key);
        }
        Object value = values != null && values.length > 0 ? values[0] : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean setLelinkServiceInfoOption(int key, LelinkServiceInfo info) {
        return false;
    }

    public void createPinCode(ICreatePinCodeListener listener) {
    }

    public void createShortUrl(ICreateShortUrlListener listener) {
    }

    public void addQRCodeToLelinkServiceInfo(String code, IParceResultListener listener) {
    }

    public void addPinCodeToLelinkServiceInfo(String code, IParceResultListener listener) {
    }

    public void addNfcTagToLelinkServiceInfo(Intent intent, IParceResultListener listener) {
    }

    public boolean writeDeviceDataToNfcCard(Intent intent, String deviceInfo) {
        return false;
    }

    public void onInteractiveAdShow(AdInfo info, int result) {
    }

    public void onInteractiveAdClosed(AdInfo info, int result, int closeReason) {
    }

    public boolean canPlayScreen(LelinkServiceInfo info) {
        return false;
    }

    public boolean canPlayLocalMedia(LelinkServiceInfo info) {
        return false;
    }

    public void updatePCMData(int sdkNotifyId, int channelSize, int bits, byte[] audio, int offset, int size) {
    }

    public void addCloudMirrorDevice(List<LelinkServiceInfo> infos) {
    }

    public String getSDKInfos(int debug) {
        return null;
    }
}
