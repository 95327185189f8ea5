/*
 * Hosts the casting SDK inside an Android service. Clients call the serviceBinder stub, and almost
 * every call is forwarded to the LelinkSdkManager singleton. Events from the manager come back
 * through fixed adapter objects that pass them on to whichever client listener field was last set.
 * A setter stores the client listener and hands the manager the adapter, and the adapter reads the
 * field on every event, so a later setter call swaps the target without changing what the manager
 * holds. Browsing and debug timestamps run on worker threads that are created on demand, reused
 * while alive, and throttled to one accepted start per 200 ms. When any audio capture feature is
 * reported, a ProtocolManager is started in onCreate; its encoder start and exit raise and remove
 * a foreground notification, and that notification's action broadcast stops the protocol.
 */
package com.hpplay.sdk.source.process;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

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
import com.hpplay.sdk.source.api.AudioStateListener;
import com.hpplay.sdk.source.api.ICloudMirrorPlayListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.IDebugAVListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.IRelevantInfoListener;
import com.hpplay.sdk.source.api.InteractiveAdListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.DebugTimestampBean;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ICreatePinCodeListener;
import com.hpplay.sdk.source.browse.api.ICreateShortUrlListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.permission.PermissionChecker;
import com.hpplay.sdk.source.protocol.ProtocolManager;
import com.hpplay.sdk.source.utils.DeviceFeatures;
import com.hpplay.sdk.source.utils.SdkContextManager;
import com.hpplay.sdk.source.utils.SdkLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressWarnings("unused")
public class LelinkSdkService extends Service {
    private static final String TAG = "LelinkSdkService";
    /**
     * Public so other code can use it: it is both the shared-preferences file name and the key
     * under which onCreate stores the pid of the process hosting this service.
     */
    public static final String PRO_PID = "pro_pid";
    /**
     * Channel id used only on Android O and later, both to create the channel and to attach the
     * notification to it.
     */
    private static final String CHANNEL_ID = "lelink_notification_channel_audio";
    /**
     * Action string shared by the notification's PendingIntent and the receiver's IntentFilter;
     * the two must match for the close button to reach NotificationBroadcastReceiver.
     */
    private static final String ACTION_NOTIFICATION_CLOSE = "notification_close";

    /**
     * Replaced only when null or no longer alive, so one browse thread at a time serves all browse
     * and stopBrowse calls.
     */
    private BrowseThread browseThread;
    /**
     * Stays null when onCreate finds no audio capture feature; every later use is behind a null
     * check.
     */
    private ProtocolManager protocolManager;
    private NotificationBroadcastReceiver notificationReceiver;
    private DebugTimestampThread debugTimestampThread;
    /**
     * Time of the last accepted startBrowse. Starting at zero means the first call is never
     * throttled.
     */
    private long lastBrowseTime;
    /**
     * Same throttle timestamp as lastBrowseTime, but for startDebugTimestamp.
     */
    private long lastTimestampTime;
    /**
     * Client listeners from here down are set through the binder and read by the matching adapter
     * on each event; while one is null, its events are dropped without error.
     */
    private BrowseResultListener browseResultListener;
    private ConnectStatusListener connectStatusListener;
    private ParceResultListener parceResultListener;
    private DebugAVDataListener debugAVListener;
    private PlayerStateListener playerStateListener;
    private PinCodeResultListener pinCodeResultListener;
    private ShortUrlResultListener shortUrlResultListener;
    private InteractiveListener interactiveAdListener;
    private RelevantInfoListener relevantInfoListener;
    private CloudMirrorPlayListener cloudMirrorPlayListener;

    /**
     * Turned into the notification title by new String(byte[]), which uses the platform default
     * charset.
     */
    byte[] notificationTitleBytes = new byte[]{-28, -71, -112, -26, -110, -83, -26, -118, -107, -27, -79, -113};
    /**
     * Turned into an asset file name in the same way and opened by setNotificationIcon.
     */
    byte[] localIconAssetBytes = new byte[]{108, 111, 99, 97, 108, 105, 110, 102, 111};
    /**
     * Label of the single action button added to the foreground notification; pressing it sends
     * the close broadcast.
     */
    private String actionTitle = "关闭声音";

    @Override
    public void onCreate() {
        super.onCreate();
        // Session and the context manager are set up first because later steps, such as
        // startDebugTimestamp, read Session.getInstance().
        Session.initSession(this);
        SdkContextManager.getInstance().init(this);
        SdkLog.debug(TAG, "sdk service onCreate " + Process.myPid());
        // Writes the current pid with apply(), which returns before the write reaches disk.
        SharedPreferences config = getSharedPreferences(PRO_PID, Context.MODE_MULTI_PROCESS);
        config.edit().putInt(PRO_PID, Process.myPid()).apply();
        // Any one of the four capture checks is enough; if all fail, protocolManager and
        // notificationReceiver both stay null and no foreground notification can be triggered.
        if (DeviceFeatures.supportsAudioCapture() || DeviceFeatures.supportsInternalAudio()
                || DeviceFeatures.supportsPlaybackCapture() || DeviceFeatures.supportsAudioRecord()) {
            // The audioStateCallback passed here is what later shows and hides the foreground
            // notification.
            protocolManager = new ProtocolManager(audioStateCallback, true);
            protocolManager.start();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_NOTIFICATION_CLOSE);
            notificationReceiver = new NotificationBroadcastReceiver();
            // Registered here and unregistered in onDestroy only when this branch ran, which keeps
            // register and unregister paired.
            registerReceiver(notificationReceiver, intentFilter);
        }
        SdkLog.debug(TAG, "sdk service onCreate");
        // Phone state is requested only when all four hold: the permission is denied, neither
        // device flag opts out, and the API level is at most P (28). For example, on API 29 the
        // block never runs.
        if (PermissionChecker.checkPermission(getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED
                && !DeviceFeatures.skipPhoneState() && !DeviceFeatures.isPhoneStateUnavailable()
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            SdkLog.debug(TAG, " not permission ");
            LelinkSdkManager.getInstance().startGetPhoneState(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance, so all clients share the listener fields and
        // threads.
        return serviceBinder;
    }

    /**
     * Stops the audio protocol without releasing it. It does nothing when onCreate skipped
     * creating it.
     */
    public void stopMirrorProtocol() {
        if (protocolManager != null) {
            protocolManager.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdkLog.debug(TAG, "----onStartCommand----");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Requests within 200 ms of the last accepted one are dropped. With calls at t=1000, 1150 and
     * 1250 ms, the first is accepted, the second is ignored (150 < 200), and the third is accepted
     * (250 ≥ 200). isNeedIp and caidOnly only take effect when a new thread is built. While the
     * old thread is alive, the new values are ignored.
     */
    public void startBrowse(boolean isNeedIp, boolean caidOnly) {
        long duration = System.currentTimeMillis() - lastBrowseTime;
        if (duration < 200) {
            SdkLog.warn(TAG, "startBrowse ignore, too frequency");
            return;
        }
        if (browseThread == null || !browseThread.isAlive()) {
            browseThread = new BrowseThread(isNeedIp, caidOnly);
            browseThread.start();
        }
        SdkLog.debug(TAG, "startBrowse " + browseThread.isAlive());
        browseThread.startBrowse();
        // Set after the request is handed to the thread, so the 200 ms window counts from the end
        // of this call.
        lastBrowseTime = System.currentTimeMillis();
    }

    /**
     * Does nothing unless the session's debug timestamp flag is on. Otherwise it follows the same
     * create-or-reuse and 200 ms throttle pattern as startBrowse.
     */
    public void startDebugTimestamp() {
        if (!Session.getInstance().getDebugTimestamp()) {
            return;
        }
        long duration = System.currentTimeMillis() - lastTimestampTime;
        if (duration < 200) {
            return;
        }
        if (debugTimestampThread == null || !debugTimestampThread.isAlive()) {
            DebugTimestampBean debugTimestampBean = new DebugTimestampBean();
            // The bean is stored in Session before the thread starts, so the thread and anything
            // reading Session share one instance.
            Session.getInstance().setDebugTimestampBean(debugTimestampBean);
            debugTimestampThread = new DebugTimestampThread(debugTimestampBean);
            debugTimestampThread.start();
        }
        debugTimestampThread.startTimestamp();
        lastTimestampTime = System.currentTimeMillis();
    }
 
    /**
     * Only tells the thread to stop timestamping; the thread object is kept and is reused by the
     * next start while it is alive.
     */
    public void stopDebugTimestamp() {
        if (debugTimestampThread != null) {
            debugTimestampThread.stopTimestamp();
        }
    }

    /**
     * Binder handed to every client. Most methods pass straight through to the manager singleton,
     * and the listener setters pair a client listener with one of the adapters defined below.
     */
    SdkServiceInterface.SdkServiceStub serviceBinder = new SdkServiceInterface.SdkServiceStub() {

        @Override
        public void initSdkWithUserId(String appId, String appSecret, String userId, String deviceId, String channel) {
            // the last two arguments are passed to the manager in swapped order
            LelinkSdkManager.getInstance().initSdk(getApplicationContext(), appId, appSecret, userId, channel, deviceId);
        }

        @Override
        public void setLelinkServiceInfoListener(BrowseResultListener listener) {
            SdkLog.debug(TAG, "setLelinkServiceInfoListener");
            browseResultListener = listener;
            LelinkSdkManager.getInstance().setBrowseListener(browseCallback);
        }


        @Override
        public void setDebugAVListener(DebugAVDataListener listener) {
            SdkLog.debug(TAG, "setDebugAVListener");
            debugAVListener = listener;
            LelinkSdkManager.getInstance().setDebugAVListener(debugAVCallback);
        }

        @Override
        public void setLelinkPlayListenerListener(PlayerStateListener listener) {
            playerStateListener = listener;
            LelinkSdkManager.getInstance().setPlayerListener(playerCallback);
        }

        @Override
        public void setConnectStatusListener(ConnectStatusListener listener) {
            SdkLog.debug(TAG, "setConnectStatusListener");
            connectStatusListener = listener;
            LelinkSdkManager.getInstance().setConnectListener(connectCallback);
        }

        @Override
        public void setParceResultListener(ParceResultListener listener) {
            parceResultListener = listener;
        }

        @Override
        public void browse(boolean isNeedIp, boolean caidOnly) {
            SdkLog.debug(TAG, "browse");
            startBrowse(isNeedIp, caidOnly);
        }

        @Override
        public void seekTo(int seek) {
            LelinkSdkManager.getInstance().seekTo(seek);
        }

        @Override
        public void stopBrowse() {
            SdkLog.debug(TAG, "stopBrowse");

            if (browseThread != null) {
                browseThread.stopBrowse();
            }
        }

        @Override
        public void connect(LelinkServiceInfo info) {
            SdkLog.debug(TAG, "connect");
            LelinkSdkManager.getInstance().connect(info);
        }

        @Override
        public boolean disConnect(LelinkServiceInfo info) {
            SdkLog.debug(TAG, "disConnect");
            return LelinkSdkManager.getInstance().disConnect(info);
        }

        @Override
        public List<LelinkServiceInfo> getConnectInfos() {
            SdkLog.debug(TAG, "getConnectInfos");
            return LelinkSdkManager.getInstance().getConnectInfos();
        }

        @Override
        public void startPlayMedia(String url, int type, boolean isUseRemoteCache) {
            SdkLog.debug(TAG, "startPlayMedia");
            LelinkSdkManager.getInstance().startPlayMedia(null, url, type, isUseRemoteCache);
        }

        @Override
        public void startPlayMediaForPlayerInfo(LelinkPlayerInfo playerInfo) {

            SdkLog.debug(TAG, "startPlayMediaForPlayerInfo");
            LelinkSdkManager.getInstance().startPlayMedia(playerInfo);
        }

        @Override
        public void startPlayMediaImmed(LelinkServiceInfo info, String url, int type, boolean isUseRemoteCache) {
            SdkLog.debug(TAG, "startPlayMediaImmed");
            LelinkSdkManager.getInstance().startPlayMedia(info, url, type, isUseRemoteCache);
        }

        @Override
        public void startMirrorForPlayerInfo(LelinkPlayerInfo playerInfo) {
            SdkLog.debug(TAG, "startMirrorForPlayerInfo");
            stopMirrorProtocol();
            LelinkSdkManager.getInstance().startMirror(LelinkSdkService.this, playerInfo);
            startDebugTimestamp();
        }

        @Override
        public void resume() {
            LelinkSdkManager.getInstance().resume();
        }

        @Override
        public void pause() {
            LelinkSdkManager.getInstance().pause();
        }

        @Override
        public void addVolume() {
            LelinkSdkManager.getInstance().addVolume();
        }

        @Override
        public void subVolume() {
            LelinkSdkManager.getInstance().subVolume();
        }

        @Override
        public void setVolume(int volume) {
            LelinkSdkManager.getInstance().setVolume(volume);
        }

        @Override
        public void stopPlay() {
            LelinkSdkManager.getInstance().stopPlay();
            stopDebugTimestamp();
        }

        @Override
        public void setDebugMode(boolean isDebug) {
            LelinkSdkManager.getInstance().setDebugMode(isDebug);
        }

        @Override
        public void setDebugTimestamp(boolean isDebug) {
            LelinkSdkManager.getInstance().setDebugTimestamp(isDebug);
        }


        @Override
        public void setOption(int key, String[] values) {
            SdkLog.debug(TAG, "setOption" + key + " " + values);
            LelinkSdkManager.getInstance().setOption(key, values);
        }

        @Override
        public boolean setLelinkServiceInfoOption(int key, LelinkServiceInfo info) {
            SdkLog.debug(TAG, "setOption" + key + " " + info);
            return LelinkSdkManager.getInstance().setLelinkServiceInfoOption(key, info);
        }

        @Override
        public void startOnlineCheck(OnlineCheckListener listener, List<LelinkServiceInfo> infos) {
            LelinkSdkManager.getInstance().setOption(65539, listener, infos);
        }

        @Override
        public void setAuthListener(AuthListener listener) {
            LelinkSdkManager.getInstance().setOption(65540, listener);
        }

        @Override
        public void setCreatePinCodeListener(PinCodeResultListener listener) {
            pinCodeResultListener = listener;
        }

        @Override
        public void setCreateShortUrlListener(ShortUrlResultListener listener) {
            shortUrlResultListener = listener;
        }

        @Override
        public void createPinCode() {
            LelinkSdkManager.getInstance().createPinCode(pinCodeCallback);
        }

        @Override
        public void createShortUrl() {
            LelinkSdkManager.getInstance().createShortUrl(shortUrlCallback);
        }

        @Override
        public void addQRCodeToLelinkServiceInfo(String code) {
            LelinkSdkManager.getInstance().addQRCodeToLelinkServiceInfo(code, parceCallback);
        }

        @Override
        public void addPinCodeToLelinkServiceInfo(String code) {
            LelinkSdkManager.getInstance().addPinCodeToLelinkServiceInfo(code, parceCallback);
        }

        @Override
        public void addNfcTagToLelinkServiceInfo(Intent intent) {
            LelinkSdkManager.getInstance().addNfcTagToLelinkServiceInfo(intent, parceCallback);
        }

        @Override
        public boolean writeDeviceInfoToNfcCard(Intent intent, String deviceInfo) {
            return LelinkSdkManager.getInstance().writeDeviceDataToNfcCard(intent, deviceInfo);
        }

        @Override
        public void setSystemApp(boolean isSystemApp) {
            LelinkSdkManager.getInstance().setOption(1048617, isSystemApp);
        }

        @Override
        public void onAdShow(AdInfo info, int result) {
            LelinkSdkManager.getInstance().onInteractiveAdShow(info, result);
        }

        @Override
        public void onAdClosed(AdInfo info, int result, int closeReason) {
            LelinkSdkManager.getInstance().onInteractiveAdClosed(info, result, closeReason);
        }

        @Override
        public boolean canPlayScreen(LelinkServiceInfo info) {
            return LelinkSdkManager.getInstance().canPlayScreen(info);
        }

        @Override
        public boolean canPlayLocalMedia(LelinkServiceInfo info) {
            return LelinkSdkManager.getInstance().canPlayLocalMedia(info);
        }

        @Override
        public void setInteractiveListener(InteractiveListener listener) {
            interactiveAdListener = listener;
            LelinkSdkManager.getInstance().setInteractiveListener(adListener);
        }

        @Override
        public void setRelevantInfoListener(RelevantInfoListener listener) {
            // Registers relevantListener, which forwards both of its results to the stored client
            // listener.
            relevantInfoListener = listener;
            LelinkSdkManager.getInstance().setRelevantInfoListener(relevantListener);
        }

        @Override
        public void updatePCMData(int sdkNotifyId, int channelSize, int bits, byte[] audio, int offset, int size) {
            LelinkSdkManager.getInstance().updatePCMData(sdkNotifyId, channelSize, bits, audio, offset, size);
        }

        @Override
        public int getOption(int key) {
            return LelinkSdkManager.getInstance().getOption(key);
        }

        @Override
        public void multiMirrorControl(boolean isStart, List<LelinkServiceInfo> infos) {
            if (isStart) {
                LelinkSdkManager.getInstance().setOption(1179648, infos);
            } else {
                LelinkSdkManager.getInstance().setOption(1179649, infos);
            }
        }

        @Override
        public void addCloudMirrorDevice(List<LelinkServiceInfo> infos) {
            SdkLog.debug(TAG, "addCloudMirrorDevice");
            LelinkSdkManager.getInstance().addCloudMirrorDevice(infos);
        }

        @Override
        public void setCloudMirrorPlayListener(CloudMirrorPlayListener listener) {
            cloudMirrorPlayListener = listener;
            LelinkSdkManager.getInstance().setOption(1179651, cloudMirrorListener);
        }

        @Override
        public String getSDKInfos(int debug) {
            return LelinkSdkManager.getInstance().getSDKInfos(debug);
        }

        @Override
        public void setLogCallback(LogCallback callback) {
            LelinkSdkManager.getInstance().setLogCallback(callback);
        }
    };

    /**
     * Each method forwards to the cloud mirror listener when one is set and logs any exception the
     * client throws, so the failure does not propagate back into the manager's call.
     */
    ICloudMirrorPlayListener cloudMirrorListener = new ICloudMirrorPlayListener() {
        @Override
        public void onCloudMirrorStart(boolean isSupport, String code, String msg, String resolution, String bps, String id) {
            if (cloudMirrorPlayListener != null) {
                try {
                    cloudMirrorPlayListener.onCloudMirrorStart(isSupport, code, msg, resolution, bps, id);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onCloudMirrorStop() {
            if (cloudMirrorPlayListener != null) {
                try {
                    cloudMirrorPlayListener.onCloudMirrorStop();
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onCloudMessage(long type, String msg) {
            if (cloudMirrorPlayListener != null) {
                try {
                    cloudMirrorPlayListener.onCloudMessage(type, msg);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Forwards both relevant-info results through the same null check and catch-and-log pattern.
     */
    IRelevantInfoListener relevantListener = new IRelevantInfoListener() {
        @Override
        public void onSendRelevantInfoResult(int result, String info) {
            if (relevantInfoListener != null) {
                try {
                    relevantInfoListener.onSendRelevantInfoResult(result, info);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onReverseInfoResult(int result, String info) {
            if (relevantInfoListener != null) {
                try {
                    relevantInfoListener.onReverseInfoResult(result, info);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Shared by the QR, pin code and NFC parse requests; each result goes to the single
     * parceResultListener.
     */
    IParceResultListener parceCallback = new IParceResultListener() {
        @Override
        public void onParceResult(int result, LelinkServiceInfo lelinkServiceInfo) {
            if (parceResultListener != null) {
                try {
                    parceResultListener.onParceResult(result, lelinkServiceInfo);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Only onAdLoaded is forwarded. The ad show and close reports travel the other way, from the
     * client through the binder.
     */
    InteractiveAdListener adListener = new InteractiveAdListener() {
        @Override
        public void onAdLoaded(AdInfo info) {
            if (interactiveAdListener != null) {
                try {
                    interactiveAdListener.onAdLoaded(info);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Forwards the created pin code; if no listener is set, the code is discarded.
     */
    ICreatePinCodeListener pinCodeCallback = new ICreatePinCodeListener() {
        @Override
        public void onCreatePinCode(String code) {
            if (pinCodeResultListener != null) {
                try {
                    pinCodeResultListener.onCreatePinCode(code);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Forwards the created short URL under the same null check and catch-and-log pattern as the
     * pin code adapter.
     */
    ICreateShortUrlListener shortUrlCallback = new ICreateShortUrlListener() {
        @Override
        public void onCreateShortUrl(String url) {
            if (shortUrlResultListener != null) {
                try {
                    shortUrlResultListener.onCreateShortUrl(url);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Connect and disconnect events go to the client with all their arguments unchanged.
     */
    IConnectListener connectCallback = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo info, int result) {
            if (connectStatusListener != null) {
                try {
                    connectStatusListener.onConnect(info, result);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int state, int code) {
            if (connectStatusListener != null) {
                try {
                    connectStatusListener.onDisconnect(info, state, code);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Unlike the other adapters, client exceptions here are printed with printStackTrace instead
     * of SdkLog.
     */
    IDebugAVListener debugAVCallback = new IDebugAVListener() {
        @Override
        public void onAudioCallback(long timestamp, int size, int flag, int sampleRate, byte[] data) {
            if (debugAVListener != null) {
                try {
                    debugAVListener.onAudioCallback(timestamp, size, flag, sampleRate, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onVideoCallback(long timestamp, int size, int flag, int sampleRate, byte[] data) {
            if (debugAVListener != null) {
                try {
                    debugAVListener.onVideoCallback(timestamp, size, flag, sampleRate, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Registered by setLelinkServiceInfoListener; each browse result list is logged and then
     * passed to the client as onResult.
     */
    IBrowseListener browseCallback = new IBrowseListener() {
        @Override
        public void onBrowse(int type, List<LelinkServiceInfo> infos) {
            // The logged flag is the result of browseResultListener == null, so true in this log
            // means no listener is set.
            SdkLog.debug(TAG, "sdk service device callback -- >   " + type + "  " + infos.size() + "" +
                    "  mBrowseResultListener is valid ? " + (browseResultListener == null));
            if (browseResultListener != null) {
                try {
                    browseResultListener.onResult(type, infos);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };


    /**
     * Every player event is forwarded under one null check. All but volume and position updates
     * are logged first, because those two can arrive often.
     */
    ILelinkPlayerListener playerCallback = new ILelinkPlayerListener() {
        @Override
        public void onLoading() {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onLoading");
                    playerStateListener.onLoading();
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onStart() {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onStart");
                    playerStateListener.onStart();
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onPause() {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onPause");
                    playerStateListener.onPause();
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onCompletion() {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onCompletion");
                    playerStateListener.onCompletion();
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onStop() {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onStop");
                    playerStateListener.onStop();
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onSeekComplete(int extra) {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onSeekComplete");
                    playerStateListener.onSeekComplete(extra);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onInfo(int type, int extra) {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onInfo");
                    playerStateListener.onInfo(type, extra);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onInfo(int type, String info) {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onInfo2");
                    playerStateListener.onInfo2(type, info);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onError(int what, int code) {
            if (playerStateListener != null) {
                try {
                    SdkLog.debug(TAG, "onError " + what + "  " + code);
                    playerStateListener.onError(what, code);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onVolumeChanged(float percent) {
            if (playerStateListener != null) {
                try {
                    playerStateListener.onVolumeChanged(percent);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            if (playerStateListener != null) {
                try {
                    playerStateListener.onPositionUpdate(duration, position);
                } catch (Exception e) {
                    SdkLog.error(TAG, e);
                }
            }
        }
    };

    /**
     * Ties the foreground notification to the audio encoder's lifetime: shown when the encoder
     * starts, removed when it exits.
     */
    AudioStateListener audioStateCallback = new AudioStateListener() {
        @Override
        public void onStartEncoder() {
            startForegroundNotification();
        }

        @Override
        public void onAudioEncoderExit() {
            stopForegroundNotification();
        }
    };

    /**
     * Handles the notification's close action: it stops the protocol, which ends audio, and then
     * removes the notification. release() is left for onDestroy.
     */
    public class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SdkLog.debug("NotificationBroadcastReceiver", "stop service");
            if (protocolManager != null) {
                protocolManager.stop();
            }
            stopForegroundNotification();
        }
    }

    /**
     * Has three outcomes. On O and later, it creates a silent channel (no lights, vibration, sound
     * or badge) and builds a channel notification. On M through N it builds a legacy notification
     * unless the device flag hides it. Below M, or when that flag is set, startForeground is not
     * called at all.
     */
    private void startForegroundNotification() {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFICATION_CLOSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "示例服务", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            // A null sound on the channel keeps the notification silent on O and later.
            channel.setSound(null, null);
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
            Notification.Builder mBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
            mBuilder.setAutoCancel(false);
            mBuilder.setShowWhen(false);
            setNotificationIcon(mBuilder);
            mBuilder.setContentTitle(new String(notificationTitleBytes));
            mBuilder.setChannelId(CHANNEL_ID);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; the next
            // startForegroundNotification builds a new one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Notification.Action action = new Notification.Action.Builder(null, actionTitle, pendingIntent).build();
            mBuilder.addAction(action);
            // The pid is used as the notification id; it is always positive, which meets
            // startForeground's rule that the id be non-zero.
            startForeground(Process.myPid(), mBuilder.build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceFeatures.hideForegroundNotification()) {
            Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(new String(notificationTitleBytes));
            setNotificationIcon(mBuilder);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Notification.Action action = new Notification.Action.Builder(null, actionTitle, pendingIntent).build();
            mBuilder.addAction(action);
            Notification notification = mBuilder.build();
            // Assigning flags replaces any flags the builder set, including the one set by
            // setAutoCancel(true), with just FLAG_FOREGROUND_SERVICE.
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            notification.defaults = Notification.DEFAULT_SOUND;
            startForeground(Process.myPid(), notification);
        }
    }

    /**
     * Tries a bitmap from the app's assets and falls back to a system drawable when opening the
     * asset throws an IOException. Try-with-resources closes the stream on both paths.
     */
    private void setNotificationIcon(Notification.Builder mBuilder) {
        Icon icon = null;
        try (InputStream in = getAssets().open(new String(localIconAssetBytes))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            icon = Icon.createWithBitmap(bitmap);
        } catch (IOException e) {
            SdkLog.error(TAG, e);
        }
        if (null != icon) {
            mBuilder.setSmallIcon(icon);
            SdkLog.debug(TAG, " local icon");
        } else {
            SdkLog.debug(TAG, " phone icon");
            mBuilder.setSmallIcon(android.R.drawable.presence_audio_busy);
        }
    }

    /**
     * Passing true also removes the notification, not just the foreground state.
     */
    private void stopForegroundNotification() {
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the protocol manager and its receiver, and ends the browse and timestamp threads.
        if (protocolManager != null) {
            // release() is called only here; the other paths only stop() the protocol manager, so
            // it can still be used until the service is destroyed.
            protocolManager.release();
        }
        if (notificationReceiver != null) {
            // Unregistering only when the receiver exists avoids the exception unregisterReceiver
            // throws for a receiver that was never registered.
            unregisterReceiver(notificationReceiver);
        }
        if (browseThread != null) {
            // Both threads are interrupted, not joined, so onDestroy returns without waiting for
            // them to finish.
            browseThread.interrupt();
        }
        if (debugTimestampThread != null) {
            debugTimestampThread.interrupt();
        }
    }
}
