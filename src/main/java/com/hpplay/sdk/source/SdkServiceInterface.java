/*
 * Declares the SDK's operations behind one interface: setup, listener registration, browsing and
 * connecting receivers, playback and volume, mirroring, pin codes and short URLs, QR and NFC
 * pairing, ad reports, options and logging. The nested SdkServiceStub ties an implementation to a
 * Binder under a fixed descriptor. asInterface can then get the same object back from the IBinder
 * with no marshalling.
 */
package com.hpplay.sdk.source;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * The calls a client makes on LelinkSdkService's binder. The service runs in the app's process,
 * so the stub is a local Binder and asInterface hands back the service's own object.
 */
public interface SdkServiceInterface extends IInterface {

    void initSdkWithUserId(String appId, String appSecret, String userId, String deviceId, String channel);

    void setLelinkServiceInfoListener(BrowseResultListener listener);

    void setDebugAVListener(DebugAVDataListener listener);

    void setLelinkPlayListenerListener(PlayerStateListener listener);

    void setConnectStatusListener(ConnectStatusListener listener);

    void setParceResultListener(ParceResultListener listener);

    void browse(boolean isNeedIp, boolean caidOnly);

    void seekTo(int seek);

    void stopBrowse();

    void connect(LelinkServiceInfo info);

    boolean disConnect(LelinkServiceInfo info);

    List<LelinkServiceInfo> getConnectInfos();

    void startPlayMedia(String url, int type, boolean isUseRemoteCache);

    void startPlayMediaForPlayerInfo(LelinkPlayerInfo playerInfo);

    void startPlayMediaImmed(LelinkServiceInfo info, String url, int type, boolean isUseRemoteCache);

    void startMirrorForPlayerInfo(LelinkPlayerInfo playerInfo);

    void resume();

    void pause();

    void addVolume();

    void subVolume();

    void setVolume(int volume);

    void stopPlay();

    void setDebugMode(boolean isDebug);

    void setDebugTimestamp(boolean isDebug);

    void setOption(int key, String[] values);

    boolean setLelinkServiceInfoOption(int key, LelinkServiceInfo info);

    void startOnlineCheck(OnlineCheckListener listener, List<LelinkServiceInfo> infos);

    void setAuthListener(AuthListener listener);

    void setCreatePinCodeListener(PinCodeResultListener listener);

    void setCreateShortUrlListener(ShortUrlResultListener listener);

    void createPinCode();

    void createShortUrl();

    void addQRCodeToLelinkServiceInfo(String code);

    void addPinCodeToLelinkServiceInfo(String code);

    void addNfcTagToLelinkServiceInfo(Intent intent);

    boolean writeDeviceInfoToNfcCard(Intent intent, String deviceInfo);

    void setSystemApp(boolean isSystemApp);

    void onAdShow(AdInfo info, int result);

    void onAdClosed(AdInfo info, int result, int closeReason);

    boolean canPlayScreen(LelinkServiceInfo info);

    boolean canPlayLocalMedia(LelinkServiceInfo info);

    void setInteractiveListener(InteractiveListener listener);

    void setRelevantInfoListener(RelevantInfoListener listener);

    void updatePCMData(int sdkNotifyId, int channelSize, int bits, byte[] audio, int offset, int size);

    int getOption(int key);

    void multiMirrorControl(boolean isStart, List<LelinkServiceInfo> infos);

    void addCloudMirrorDevice(List<LelinkServiceInfo> infos);

    void setCloudMirrorPlayListener(CloudMirrorPlayListener listener);

    String getSDKInfos(int debug);

    void setLogCallback(LogCallback callback);

    /**
     * Subclasses supply every SdkServiceInterface method; only the binder plumbing is given here.
     */
    abstract class SdkServiceStub extends Binder implements SdkServiceInterface {
        /**
         * attachInterface and queryLocalInterface must use this same string, or asInterface finds
         * nothing.
         */
        private static final String DESCRIPTOR = "com.hpplay.sdk.source.SdkServiceInterface";

        public SdkServiceStub() {
            // Registers this object as the local interface for DESCRIPTOR, so a lookup on this
            // binder returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static SdkServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                // A null binder, as before the service is bound, gives null.
                return null;
            }
            // queryLocalInterface gives null for a binder with another descriptor or from another
            // process, and no proxy is built then, so callers must check for null.
            return (SdkServiceInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so asBinder and asInterface point back at the same
            // object.
            return this;
        }
    }
}
