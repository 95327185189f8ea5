/*
 * Gives apps one process-wide entry point to the casting SDK that runs in LelinkSdkService.
 * bindSdk starts the binding, and onServiceConnected turns the binder into the service proxy. From
 * then on every command method forwards straight to the proxy. Before binding, or after the
 * service disconnects, commands do nothing and queries return false or null. Events flow the other
 * way: at connection the service receives a fixed set of internal forwarder objects. Each
 * forwarder reads the app's matching listener field when an event arrives, so the app can set or
 * replace those listeners before or after binding.
 */
package com.hpplay.sdk.source.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hpplay.sdk.source.AuthListener;
import com.hpplay.sdk.source.BrowseResultListener;
import com.hpplay.sdk.source.CloudMirrorPlayListener;
import com.hpplay.sdk.source.ConnectStatusListener;
import com.hpplay.sdk.source.DebugAVDataListener;
import com.hpplay.sdk.source.InteractiveListener;
import com.hpplay.sdk.source.LogCallback;
import com.hpplay.sdk.source.OnlineCheckListener;
import com.hpplay.sdk.source.ParceResultListener;
import com.hpplay.sdk.source.PinCodeResultListener;
import com.hpplay.sdk.source.PlayerStateListener;
import com.hpplay.sdk.source.RelevantInfoListener;
import com.hpplay.sdk.source.SdkServiceInterface;
import com.hpplay.sdk.source.ShortUrlResultListener;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ICreatePinCodeListener;
import com.hpplay.sdk.source.browse.api.ICreateShortUrlListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.process.LelinkSdkService;
import com.hpplay.sdk.source.utils.SdkLog;

import java.util.List;

/**
 * The SDK's client: binds LelinkSdkService and talks to its binder. Calls made before the
 * service is bound are dropped.
 */
public class LelinkSourceSDK {
    private static final String TAG = "LelinkSourceSDK";
    /**
     * Eager singleton, so every caller shares one bound service and one set of listener fields.
     */
    private static final LelinkSourceSDK sInstance = new LelinkSourceSDK();
    /**
     * Null until onServiceConnected and null again after onServiceDisconnected; every method
     * checks it, so calls made while it is null are dropped, not queued.
     */
    private SdkServiceInterface service;
    /**
     * appId and appSecret are only kept here until the connection arrives, where initSdkWithUserId
     * sends them to the service.
     */
    private String appId;
    private String appSecret;
    /**
     * Told only of a successful bind; nothing calls it with false.
     */
    private IBindSdkListener bindSdkListener;
    /**
     * These app listeners are read by the forwarder objects at the bottom of the class each time
     * the service raises an event; a null field means that event is ignored.
     */
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;
    private IParceResultListener parceListener;
    private ICreatePinCodeListener pinCodeListener;
    private ICreateShortUrlListener shortUrlListener;
    private ICloudMirrorPlayListener cloudMirrorListener;
    private IDebugAVListener debugAVListener;
    private IRelevantInfoListener relevantInfoListener;
    private InteractiveAdListener interactiveAdListener;

    public static LelinkSourceSDK getInstance() {
        return sInstance;
    }

    /**
     * Stores the credentials and listener, then starts an asynchronous bind; with BIND_AUTO_CREATE
     * the service is created if it is not running. The result arrives later in onServiceConnected,
     * which sends whichever credentials were stored last.
     */
    public void bindSdk(Context context, String appId, String appSecret, IBindSdkListener listener) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.bindSdkListener = listener;
        context.bindService(new Intent(context, LelinkSdkService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Takes effect whether or not the service is bound, because browseResultListener is registered
     * at connection and looks this field up on every result; the connect and play setters work the
     * same way.
     */
    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    /**
     * The two browse flags are fixed here, so callers of this method cannot choose them.
     */
    public void startBrowse() {
        if (service != null) {
            service.browse(true, false);
        }
    }

    public void stopBrowse() {
        if (service != null) {
            service.stopBrowse();
        }
    }

    public void startMirror(LelinkPlayerInfo info) {
        if (service != null) {
            service.startMirrorForPlayerInfo(info);
        }
    }

    public void stopPlay() {
        if (service != null) {
            service.stopPlay();
        }
    }

    public void startPlayMedia(String url, int type, boolean isUseRemoteCache) {
        if (service != null) {
            service.startPlayMedia(url, type, isUseRemoteCache);
        }
    }

    /**
     * Unlike the url-only overload, naming a receiver routes the request to startPlayMediaImmed.
     */
    public void startPlayMedia(LelinkServiceInfo info, String url, int type, boolean isUseRemoteCache) {
        if (service != null) {
            service.startPlayMediaImmed(info, url, type, isUseRemoteCache);
        }
    }

    public void startPlayMedia(LelinkPlayerInfo info) {
        if (service != null) {
            service.startPlayMediaForPlayerInfo(info);
        }
    }

    public void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public void resume() {
        if (service != null) {
            service.resume();
        }
    }

    public void seekTo(int position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    public void addVolume() {
        if (service != null) {
            service.addVolume();
        }
    }

    public void subVolume() {
        if (service != null) {
            service.subVolume();
        }
    }

    public void setVolume(int volume) {
        if (service != null) {
            service.setVolume(volume);
        }
    }

    /**
     * The service accepts only strings, so each value is converted with String.valueOf:
     * setOption(k, 5, true) sends {"5", "true"}, a null element becomes "null", and no values
     * sends an empty array.
     */
    public void setOption(int key, Object... values) {
        if (service == null) {
            return;
        }
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        service.setOption(key, strings);
    }

    /** Where addQRCodeToLelinkServiceInfo and addNfcTagToLelinkServiceInfo report. */
    public void setParceResultListener(IParceResultListener listener) {
        parceListener = listener;
    }

    public void addQRCodeToLelinkServiceInfo(String code) {
        if (service != null) {
            service.addQRCodeToLelinkServiceInfo(code);
        }
    }

    public void addNfcTagToLelinkServiceInfo(Intent intent) {
        if (service != null) {
            service.addNfcTagToLelinkServiceInfo(intent);
        }
    }

    /**
     * Returns false both when unbound and when the service reports a failed write, so the two
     * cases look the same to the caller.
     */
    public boolean writeDeviceInfoToNfcCard(Intent intent, String deviceInfo) {
        return service != null && service.writeDeviceInfoToNfcCard(intent, deviceInfo);
    }

    /** Adds receivers to the running mirror (true), or blocks them (false). */
    public void multiMirrorControl(boolean isStart, List<LelinkServiceInfo> infos) {
        if (service != null) {
            service.multiMirrorControl(isStart, infos);
        }
    }

    /** PCM from the app, sent to the receivers of a mirror with its sound on. */
    public void updatePCMData(int sdkNotifyId, int channelSize, int bits, byte[] audio, int offset, int size) {
        if (service != null) {
            service.updatePCMData(sdkNotifyId, channelSize, bits, audio, offset, size);
        }
    }

    public void setCreatePinCodeListener(ICreatePinCodeListener listener) {
        pinCodeListener = listener;
    }

    /** Registers this device with the cloud under a new pin code, told to the pin code listener. */
    public void createPinCode() {
        if (service != null) {
            service.createPinCode();
        }
    }

    public void setCreateShortUrlListener(ICreateShortUrlListener listener) {
        shortUrlListener = listener;
    }

    public void createShortUrl() {
        if (service != null) {
            service.createShortUrl();
        }
    }

    /** Asks the cloud for the receiver registered under the pin code; the parse listener hears it. */
    public void addPinCodeToLelinkServiceInfo(String code) {
        if (service != null) {
            service.addPinCodeToLelinkServiceInfo(code);
        }
    }

    /** Registered when set (the cloud's IM connection stays up while it is). */
    public void setCloudMirrorPlayListener(ICloudMirrorPlayListener listener) {
        // The service receives the forwarder, not the argument, so a later change of the field
        // needs no new registration. If this runs before binding, onServiceConnected registers the
        // forwarder only if a listener is set by then.
        cloudMirrorListener = listener;
        if (service != null) {
            service.setCloudMirrorPlayListener(cloudMirrorPlayListener);
        }
    }

    /** Mirrors to the receivers (found by pin code) through the cloud's relay. */
    public void addCloudMirrorDevice(List<LelinkServiceInfo> infos) {
        if (service != null) {
            service.addCloudMirrorDevice(infos);
        }
    }

    public Object getOption(int key) {
        // The service's int answer is boxed as an Integer; null when unbound.
        return service == null ? null : Integer.valueOf(service.getOption(key));
    }

    public void connect(LelinkServiceInfo info) {
        if (service != null) {
            service.connect(info);
        }
    }

    public boolean disConnect(LelinkServiceInfo info) {
        return service != null && service.disConnect(info);
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        // Null, not an empty list, when the service is unbound.
        return service == null ? null : service.getConnectInfos();
    }

    /** Checks each receiver on the network; the listener hears each result. */
    public void startOnlineCheck(OnlineCheckListener listener, List<LelinkServiceInfo> infos) {
        // This listener goes to the service directly rather than through a forwarder, so it is
        // dropped, not stored, when unbound.
        if (service != null) {
            service.startOnlineCheck(listener, infos);
        }
    }

    public void setAuthListener(AuthListener listener) {
        // Passed straight to the service and not remembered, so it has effect only after binding;
        // setSystemApp, setLogCallback, setDebugMode and setDebugTimestamp behave the same way.
        if (service != null) {
            service.setAuthListener(listener);
        }
    }

    public void setSystemApp(boolean isSystemApp) {
        if (service != null) {
            service.setSystemApp(isSystemApp);
        }
    }

    public boolean canPlayScreen(LelinkServiceInfo info) {
        return service != null && service.canPlayScreen(info);
    }

    public boolean canPlayLocalMedia(LelinkServiceInfo info) {
        return service != null && service.canPlayLocalMedia(info);
    }

    public boolean setLelinkServiceInfoOption(int key, LelinkServiceInfo info) {
        return service != null && service.setLelinkServiceInfoOption(key, info);
    }

    /**
     * Read by interactiveListener, which passes onAdLoaded through.
     */
    public void setInteractiveListener(InteractiveAdListener listener) {
        interactiveAdListener = listener;
    }

    /**
     * onAdShow and onAdClosed hand the app's ad result to the service and do nothing when unbound.
     */
    public void onAdShow(AdInfo info, int result) {
        if (service != null) {
            service.onAdShow(info, result);
        }
    }

    public void onAdClosed(AdInfo info, int result, int closeReason) {
        if (service != null) {
            service.onAdClosed(info, result, closeReason);
        }
    }

    public void setRelevantInfoListener(IRelevantInfoListener listener) {
        relevantInfoListener = listener;
    }

    /**
     * Null when unbound.
     */
    public String getSDKInfos(int debug) {
        return service == null ? null : service.getSDKInfos(debug);
    }

    /** The SDK's log lines go to the callback; null stops them. */
    public void setLogCallback(LogCallback callback) {
        if (service != null) {
            service.setLogCallback(callback);
        }
    }

    /** In debug mode the mirror's audio and video data reach the debug AV listener. */
    public void setDebugMode(boolean isDebug) {
        if (service != null) {
            service.setDebugMode(isDebug);
        }
    }

    public void setDebugAVListener(IDebugAVListener listener) {
        debugAVListener = listener;
    }

    /** Debug timestamps are recorded while mirroring; getSDKInfos(1) lists them. */
    public void setDebugTimestamp(boolean isDebug) {
        if (service != null) {
            service.setDebugTimestamp(isDebug);
        }
    }

    /**
     * The service's lifecycle callbacks; they set and clear the service field that every other
     * method checks.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder leaves service null and skips the bind callback, so the app hears
            // nothing.
            if (binder == null) {
                return;
            }
            SdkLog.debug(TAG, "onServiceConnected " + name);
            // The proxy is stored before the registrations below, so any command the app issues
            // from here on reaches the service.
            service = SdkServiceInterface.SdkServiceStub.asInterface(binder);
            // Every forwarder is registered once here, whether or not the app has set its listener
            // yet; this is why the app's listener setters only need to store a field.
            service.setLelinkServiceInfoListener(browseResultListener);
            service.setConnectStatusListener(connectStatusListener);
            service.setLelinkPlayListenerListener(playerStateListener);
            service.setParceResultListener(parceResultListener);
            service.setDebugAVListener(debugAVDataListener);
            service.setRelevantInfoListener(relevantListener);
            service.setInteractiveListener(interactiveListener);
            service.setCreatePinCodeListener(pinCodeResultListener);
            service.setCreateShortUrlListener(shortUrlResultListener);
            // Init runs after the listeners are registered, so any events it raises already have
            // forwarders to reach. The last three arguments are always null from here.
            service.initSdkWithUserId(appId, appSecret, null, null, null);
            // Registered only if the app set a cloud mirror listener before binding; otherwise
            // setCloudMirrorPlayListener registers it later.
            if (cloudMirrorListener != null) service.setCloudMirrorPlayListener(cloudMirrorPlayListener);
            // Called last, so by the time the app hears true, the service is set, initialized and
            // wired to all listeners.
            if (bindSdkListener != null) {
                bindSdkListener.onBindCallback(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Commands are dropped from here until onServiceConnected runs again, which
            // re-registers the forwarders and repeats initSdkWithUserId; bindSdkListener is not
            // told of the loss.
            service = null;
        }
    };

    /**
     * Each forwarder below reads its app listener field per call and drops the event when the
     * field is null.
     */
    private final DebugAVDataListener debugAVDataListener = new DebugAVDataListener() {
        @Override
        public void onAudioCallback(long timestamp, int size, int flag, int sampleRate, byte[] data) {
            if (debugAVListener != null) {
                debugAVListener.onAudioCallback(timestamp, size, flag, sampleRate, data);
            }
        }

        @Override
        public void onVideoCallback(long timestamp, int size, int flag, int sampleRate, byte[] data) {
            if (debugAVListener != null) {
                debugAVListener.onVideoCallback(timestamp, size, flag, sampleRate, data);
            }
        }
    };

    private final RelevantInfoListener relevantListener = new RelevantInfoListener() {
        @Override
        public void onSendRelevantInfoResult(int result, String info) {
            if (relevantInfoListener != null) {
                relevantInfoListener.onSendRelevantInfoResult(result, info);
            }
        }

        @Override
        public void onReverseInfoResult(int result, String info) {
            if (relevantInfoListener != null) {
                relevantInfoListener.onReverseInfoResult(result, info);
            }
        }
    };

    private final InteractiveListener interactiveListener = new InteractiveListener() {
        @Override
        public void onAdLoaded(AdInfo info) {
            if (interactiveAdListener != null) {
                interactiveAdListener.onAdLoaded(info);
            }
        }
    };

    /**
     * Maps the service's onResult to the app's onBrowse with the same type and list.
     */
    private final BrowseResultListener browseResultListener = new BrowseResultListener() {
        @Override
        public void onResult(int type, List<LelinkServiceInfo> infos) {
            if (browseListener != null) {
                browseListener.onBrowse(type, infos);
            }
        }
    };

    private final PinCodeResultListener pinCodeResultListener = new PinCodeResultListener() {
        @Override
        public void onCreatePinCode(String code) {
            if (pinCodeListener != null) {
                pinCodeListener.onCreatePinCode(code);
            }
        }
    };

    private final ShortUrlResultListener shortUrlResultListener = new ShortUrlResultListener() {
        @Override
        public void onCreateShortUrl(String url) {
            if (shortUrlListener != null) {
                shortUrlListener.onCreateShortUrl(url);
            }
        }
    };

    /**
     * Passes cloud mirror start, stop and IM messages to whatever cloud mirror listener is set at
     * that moment.
     */
    private final CloudMirrorPlayListener cloudMirrorPlayListener = new CloudMirrorPlayListener() {
        @Override
        public void onCloudMirrorStart(boolean isSupport, String code, String msg, String resolution, String bps, String id) {
            if (cloudMirrorListener != null) {
                cloudMirrorListener.onCloudMirrorStart(isSupport, code, msg, resolution, bps, id);
            }
        }

        @Override
        public void onCloudMirrorStop() {
            if (cloudMirrorListener != null) {
                cloudMirrorListener.onCloudMirrorStop();
            }
        }

        @Override
        public void onCloudMessage(long type, String msg) {
            if (cloudMirrorListener != null) {
                cloudMirrorListener.onCloudMessage(type, msg);
            }
        }
    };

    private final ParceResultListener parceResultListener = new ParceResultListener() {
        @Override
        public void onParceResult(int result, LelinkServiceInfo info) {
            if (parceListener != null) {
                parceListener.onParceResult(result, info);
            }
        }
    };

    private final ConnectStatusListener connectStatusListener = new ConnectStatusListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int result) {
            if (connectListener != null) {
                connectListener.onConnect(info, result);
            }
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int state, int code) {
            if (connectListener != null) {
                connectListener.onDisconnect(info, state, code);
            }
        }
    };

    /**
     * Relays every player event to playListener under the same name except onInfo2.
     */
    private final PlayerStateListener playerStateListener = new PlayerStateListener() {
        @Override
        public void onLoading() {
            if (playListener != null) {
                playListener.onLoading();
            }
        }

        @Override
        public void onStart() {
            if (playListener != null) {
                playListener.onStart();
            }
        }

        @Override
        public void onPause() {
            if (playListener != null) {
                playListener.onPause();
            }
        }

        @Override
        public void onCompletion() {
            if (playListener != null) {
                playListener.onCompletion();
            }
        }

        @Override
        public void onStop() {
            if (playListener != null) {
                playListener.onStop();
            }
        }

        @Override
        public void onSeekComplete(int extra) {
            if (playListener != null) {
                playListener.onSeekComplete(extra);
            }
        }

        @Override
        public void onInfo(int type, int extra) {
            if (playListener != null) {
                playListener.onInfo(type, extra);
            }
        }

        // The service's string-info event arrives as onInfo2 and reaches the app as the onInfo
        // overload that takes a String.
        @Override
        public void onInfo2(int type, String info) {
            if (playListener != null) {
                playListener.onInfo(type, info);
            }
        }

        @Override
        public void onError(int what, int code) {
            if (playListener != null) {
                playListener.onError(what, code);
            }
        }

        @Override
        public void onVolumeChanged(float percent) {
            if (playListener != null) {
                playListener.onVolumeChanged(percent);
            }
        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            if (playListener != null) {
                playListener.onPositionUpdate(duration, position);
            }
        }
    };
}
