/*
 * Dispatches the service's calls to one owner per feature: ServiceBrowser for browse, run from
 * BrowseThread; the DlnaPlayer singleton for push and its controls; MirrorController for mirror
 * and its audio; ReceiverLink for connections and online checks; CloudController for pin codes,
 * short URLs and cloud mirror. setOption stores each key's raw values, which getOption reads back,
 * and for a few keys also triggers an action at once. stopPlay is the one call that reaches both
 * the mirror and the push.
 */
package com.hpplay.sdk.source.process;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.source.AuthListener;
import com.hpplay.sdk.source.LogCallback;
import com.hpplay.sdk.source.OnlineCheckListener;
import com.hpplay.sdk.source.api.ICloudMirrorPlayListener;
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
import com.hpplay.sdk.source.browse.nfc.NfcHelper;
import com.hpplay.sdk.source.browse.nfc.ServiceInfoParser;
import com.hpplay.sdk.source.cloud.CloudController;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.DebugAVData;
import com.hpplay.sdk.source.mirror.MirrorController;
import com.hpplay.sdk.source.mirror.rtsp.RtspClientManager;
import com.hpplay.sdk.source.player.DlnaPlayer;
import com.hpplay.sdk.source.protocol.ProtocolManager;

import com.hpplay.sdk.source.utils.SdkContextManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's engine behind LelinkSdkService's binder: it keeps the listeners and options and runs
 * browse, mirror, push and the other services.
 */
public class LelinkSdkManager {
    private static final LelinkSdkManager sInstance = new LelinkSdkManager();
    /**
     * Raw values of the latest setOption call for each key; a repeated key replaces the earlier
     * values, and every put and get holds the map's lock.
     */
    private final Map<Integer, Object[]> options = new HashMap<>();
    /**
     * Listeners are kept as set and read when an operation starts, so a change reaches only
     * operations begun afterward.
     */
    private IBrowseListener browseListener;
    private ILelinkPlayerListener playerListener;
    private IConnectListener connectListener;
    private InteractiveAdListener interactiveListener;
    private IRelevantInfoListener relevantInfoListener;
    /**
     * One owner per feature, created with the manager and kept for the process.
     */
    private final ServiceBrowser browser = new ServiceBrowser();
    private final MirrorController mirrorController = new MirrorController();
    private final ReceiverLink receiverLink = new ReceiverLink();
    private final SdkInfos sdkInfos = new SdkInfos();
    private final CloudController cloud = new CloudController();

    public static LelinkSdkManager getInstance() {
        return sInstance;
    }

    public void startGetPhoneState(Context context) {
    }

    public void initSdk(Context context, String appId, String appSecret, String userId, String channel, String deviceId) {
        mirrorController.init(context);
        sdkInfos.init(appId, appSecret);
        cloud.init(appId);
    }

    public void setBrowseListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setDebugAVListener(IDebugAVListener listener) {
        DebugAVData.setListener(listener);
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
        HpplayLog.setLogCallback(callback);
    }

    /** Driven by BrowseThread. */
    void startBrowse(boolean isNeedIp, boolean caidOnly) {
        // The browse listener is read here, on the browse thread, each time browsing starts.
        browser.start(SdkContextManager.getInstance().getContext(), browseListener);
    }

    void stopBrowse() {
        browser.stop();
    }

    public void seekTo(int position) {
        // Position in seconds; DlnaPlayer ignores it when no push is active.
        DlnaPlayer.getInstance().seekTo(position);
    }

    public void connect(LelinkServiceInfo info) {
        receiverLink.connect(info, connectListener, relevantInfoListener);
    }

    public boolean disConnect(LelinkServiceInfo info) {
        return receiverLink.disConnect(info, connectListener);
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        return receiverLink.getConnectInfos();
    }

    public void startPlayMedia(LelinkServiceInfo info, String url, int type, boolean isUseRemoteCache) {
        // Each push passes the player listener held now; the DLNA player keeps that one for the
        // whole push.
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
        // Stops the mirror and the DLNA push together; the DLNA stop does nothing when no push is
        // active.
        mirrorController.stop();
        DlnaPlayer.getInstance().stop();
    }

    public void setDebugMode(boolean isDebug) {
        DebugAVData.setDebug(isDebug);
    }

    public void setDebugTimestamp(boolean isDebug) {
        Session.getInstance().setDebugTimestamp(isDebug);
    }

    @SuppressWarnings("unchecked")
    public void setOption(int key, Object... values) {
        // Both keys reach multiMirror with the receiver list in values[0]; its flag is true only
        // for 1179648. This runs before the values are stored.
        if (key == 1179648 || key == 1179649) {
            mirrorController.multiMirror(key == 1179648, (List<LelinkServiceInfo>) values[0]);
        }
        // Every key is stored, including those acted on, so getOption can read back the first
        // value.
        synchronized (options) {
            options.put(key, values);
        }
        if (key == 1179651) {
            // values[0] is taken as the cloud mirror listener.
            cloud.setListener((ICloudMirrorPlayListener) values[0]);
        }
        if (key == 65539) {
            // For 65539, values[0] is the listener and values[1] the receivers to check; for
            // 65540, values[0] gets the auth report.
            receiverLink.checkOnline((OnlineCheckListener) values[0], (List<LelinkServiceInfo>) values[1]);
        } else if (key == 65540) {
            sdkInfos.reportAuth((AuthListener) values[0]);
        }
    }

    /**
     * The first value stored under the key as an int (a number, or a string that holds one; true
     * is 1); 0 when there is none.
     */
    public int getOption(int key) {
        if (key == 1048626) {
            // This key is answered from the mirror controller's current state, never from the
            // stored options.
            return mirrorController.getState();
        }
        Object[] values;
        synchronized (options) {
            values = options.get(key);
        }
        // A missing key or empty values give null, which ends as 0 below.
        Object value = values != null && values.length > 0 ? values[0] : null;
        // Examples: {true} or {"true"} give 1; {7L} gives 7; {2.9} gives 2; {"42"} gives 42;
        // {false}, {"abc"} and null fail to parse and give 0.
        if ("true".equals(String.valueOf(value))) {
            return 1;
        }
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
        // A null info is refused and nothing is stored.
        if (info == null) {
            return false;
        }
        // Wraps the info in a one-element list, the form the multi-mirror keys read from
        // values[0].
        setOption(key, Collections.singletonList(info));
        return true;
    }

    public void createPinCode(ICreatePinCodeListener listener) {
        cloud.createPinCode(listener);
    }

    public void createShortUrl(ICreateShortUrlListener listener) {
        cloud.createShortUrl(listener);
    }

    /** Reports 1 with the receiver's service info, or 0 with null when the code names none. */
    public void addQRCodeToLelinkServiceInfo(String code, IParceResultListener listener) {
        LelinkServiceInfo info = ServiceInfoParser.parse(code);
        // The listener is called at once, on the caller's thread.
        listener.onParceResult(info == null ? 0 : 1, info);
    }

    public void addPinCodeToLelinkServiceInfo(String code, IParceResultListener listener) {
        cloud.addPinCode(code, listener);
    }

    public void addNfcTagToLelinkServiceInfo(Intent intent, IParceResultListener listener) {
        // The tag's data is turned into a QR-style URL and parsed exactly as a QR code, reporting
        // the same way.
        addQRCodeToLelinkServiceInfo(NfcHelper.getInstance().buildQrUrl(intent), listener);
    }

    public boolean writeDeviceDataToNfcCard(Intent intent, String deviceInfo) {
        return NfcHelper.getInstance().writeCard(intent, deviceInfo);
    }

    public void onInteractiveAdShow(AdInfo info, int result) {
        // AdService only logs shows and closes.
        AdService.onShow(info, result);
    }

    public void onInteractiveAdClosed(AdInfo info, int result, int closeReason) {
        AdService.onClosed(info, result, closeReason);
    }

    public boolean canPlayScreen(LelinkServiceInfo info) {
        // Answered by ReceiverLink's static checks on the info alone.
        return ReceiverLink.canPlayScreen(info);
    }

    public boolean canPlayLocalMedia(LelinkServiceInfo info) {
        return ReceiverLink.canPlayLocalMedia(info);
    }

    public void updatePCMData(int sdkNotifyId, int channelSize, int bits, byte[] audio, int offset, int size) {
        // The PCM goes to whatever getMirrorAudio returns at this call, which is null while no
        // mirror sound is on.
        ProtocolManager.send(getMirrorAudio(), channelSize, bits, audio, offset, size);
    }

    /** Where mirror audio goes: the running mirror's manager while its sound is on, else null. */
    public RtspClientManager getMirrorAudio() {
        return mirrorController.getAudioManager();
    }

    public void addCloudMirrorDevice(List<LelinkServiceInfo> infos) {
        // Cloud mirroring shares the local MirrorController and the player listener held now.
        cloud.mirror(SdkContextManager.getInstance().getContext(), infos, mirrorController, playerListener);
    }

    public String getSDKInfos(int debug) {
        // SdkInfos builds the text from this manager and the debug value.
        return sdkInfos.get(this, debug);
    }
}
