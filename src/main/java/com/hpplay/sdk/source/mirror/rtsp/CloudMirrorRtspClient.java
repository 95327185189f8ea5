/*
 * Adapts a CloudMirrorManager to the RtspClient contract so that the session manager can drive it
 * like its other client types. The constructor takes the shared manager from a provider, registers
 * cloudListener on it and hands it the session, URI and remote device identity. connect() either
 * initialises the manager or logs in and polls until the manager reports that init is done.
 * waitForConnection() then polls the loggedIn flag, which the listener raises on a successful
 * login callback. Video, audio and resize calls reach the manager only once loggedIn is true, and
 * release() leaves teardown to the manager.
 */
package com.hpplay.sdk.source.mirror.rtsp;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.source.api.CloudMirrorListener;
import com.hpplay.sdk.source.api.CloudMirrorManager;
import com.hpplay.sdk.source.bean.MirrorInfoBean;
import com.hpplay.sdk.source.browse.data.BrowseDevice;
import com.hpplay.sdk.source.cloud.mirror.youme.CloudMirrorImpl;
import com.hpplay.sdk.source.common.cloud.SourceDataReport;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.mirror.sender.SendStateListener;
import com.hpplay.sdk.source.protocol.MirrorInfo;

import java.nio.ByteBuffer;

public class CloudMirrorRtspClient implements RtspClient {
    private static final String TAG = "YoumeCloudMirrorRtspClient";

    private int videoWidth;
    private int videoHeight;
    private int screenWidth;
    private int screenHeight;
    private String deviceModel;
    private int protocolVersion = 0;
    private CloudMirrorManager cloudManager;
    private int videoPort;
    private int audioPort;
    private Context context;
    private String password;
    private boolean secure;
    private String sessionId;
    /**
     * Reported unchanged by getFrameRate(); nothing in this class assigns it after construction,
     * so it stays 30.
     */
    private double frameRate = 30.0;
    private int fullScreenType;
    private int remotePort = 0;
    private BrowseDevice remoteDevice;
    /**
     * Set by the login callback, possibly on another thread, and read by the polling loop and the
     * send methods; volatile makes that write visible to them. Nothing here resets it to false.
     */
    private volatile boolean loggedIn;
    private String startTime;
    private String roomId;
    private String uri;

    private Handler handler;


    /**
     * Video and screen sizes both start from info's width and height and then change only through
     * their own setters. When the provider yields no manager, sessionId and the listener stay
     * unset, and connect() and waitForConnection() later report failure.
     */
    public CloudMirrorRtspClient(Context context, BrowseDevice device, MirrorInfoBean info) {
        this.fullScreenType = info.getFullScreenType();
        this.uri = info.getUri();
        this.remoteDevice = device;
        this.context = context;
        this.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        this.videoWidth = info.getWidth();
        this.videoHeight = info.getHeight();
        this.screenWidth = info.getWidth();
        this.screenHeight = info.getHeight();
        this.roomId = info.getRoomId();
        HpplayLog.e(TAG, "--------------> " + roomId);
        this.secure = false;

        // The casts below require the provider's manager to be a CloudMirrorImpl; any other
        // implementation throws ClassCastException during construction.
        cloudManager = com.hpplay.sdk.source.core.CloudMirrorProvider.getCloudMirrorManager();
        if (cloudManager != null) {
            sessionId = info.getSessionId();
            // cloudListener is built by a field initializer, which runs before this constructor
            // body, so it is already non-null here even though it is declared further down.
            cloudManager.setCloudMirrorListener(cloudListener);
            ((CloudMirrorImpl) cloudManager).setConnectSessionId(info.getConnectSessionId());
            ((CloudMirrorImpl) cloudManager).setSessionid(sessionId);
            ((CloudMirrorImpl) cloudManager).setUri(uri);
            ((CloudMirrorImpl) cloudManager).setRemoteIp(device.getIp());
            ((CloudMirrorImpl) cloudManager).setRemoteUid(device.getUid());
        }
    }

    /**
     * Receives message 100 when the manager reports state 10; while it is null, that state change
     * is dropped.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setDataListener(SendStateListener dataListener) {

    }

    @Override
    public void setAccessCode(String number) {
        this.password = number;
    }

    /**
     * Only two callback values have an effect: state 10 posts to the handler, and login status 1
     * raises loggedIn; other values change nothing.
     */
    CloudMirrorListener cloudListener = new CloudMirrorListener() {
        @Override
        public void onStateChangeCallback(int state) {
            if (state == 10) {
                if (handler != null) {
                    handler.sendEmptyMessage(100);
                }
            }
        }

        @Override
        public void onLoginCallback(int status, int errorcode) {
            HpplayLog.e(TAG, "login state callback " + status);
            if (status == 1) {
                loggedIn = true;
            }
        }
    };

    /**
     * Records a connect event, then calls init() if needed; if init succeeds straight away, the
     * client counts as running without a login. Otherwise it logs in and polls isInitOK every 50
     * ms for about 5 s. A login that completes after 1.2 s returns STATE_RUNNING roughly 24 polls
     * in, while one that never completes returns STATE_STOPPED after the timeout.
     */
    @Override
    public int connect(int timeOut) {
        if (cloudManager != null) {
            SourceDataReport.getInstance().onConnect(7, 4, 701,
                    System.currentTimeMillis(), sessionId, remoteDevice.getIp(), remoteDevice.getUid(), 0, null);

            if (!cloudManager.isInitOK()) {
                cloudManager.init(context, getScreenWidth(), getScreenHeight(), 30);
            }
            if (cloudManager.isInitOK()) {
                return RtspClient.STATE_RUNNING;
            } else {
                String uid = Session.getInstance().getUID();
                // Hyphens in the session UID become 'n' before login, e.g. "ab-12-c" is sent as
                // "abn12nc"; the UID must be non-null or contains() throws.
                if (uid.contains("-")) {
                    uid = uid.replace("-", "n");
                }

                boolean result = cloudManager.login(uid, roomId, password);
                long loginTime = System.currentTimeMillis();
                // If login() returns false, no polling happens and the result rests on the single
                // isInitOK check below; an interrupt is logged and swallowed, so polling carries
                // on.
                while (result) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        HpplayLog.exception(TAG, e);
                    }
                    if (cloudManager.isInitOK()) {
                        HpplayLog.debug(TAG, " login successful");
                        break;
                    } else if (5000L < System.currentTimeMillis() - loginTime) {
                        HpplayLog.debug(TAG, " login failed");
                        break;
                    }
                }
                return cloudManager.isInitOK() ? STATE_RUNNING : STATE_STOPPED;
            }
        }
        return STATE_STOPPED;
    }

    @Override
    public boolean waitForConnection() {
        // 等待登录成功
        if (cloudManager != null) {
            if (remoteDevice != null) {
                remoteDevice.getUid();
            }
            HpplayLog.e(TAG, "sendRequestRecord");
            long waitStart = System.currentTimeMillis();
            while (true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    HpplayLog.exception(TAG, e);
                }
                if (loggedIn) {
                    HpplayLog.e(TAG, "  record success " + waitStart);
                    return loggedIn;
                } else if (5000L < System.currentTimeMillis() - waitStart) {
                    HpplayLog.e(TAG, "  record false " + waitStart);
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String getUri() {
        return uri;
    }

    /**
     * The start time from the manager is kept here.
     */
    @Override
    public void setStartTime(String value) {
        startTime = value;
    }

    @Override
    public void sendVideo(ByteBuffer... data) {
        // Frames that arrive before login are dropped without error. The manager gets the screen
        // size, not the video size, and the wall-clock time of sending as the timestamp.
        if (data == null) return;
        if (loggedIn) {
            cloudManager.sendData(getScreenWidth(), getScreenHeight(), System.currentTimeMillis(), data);
        }
    }

    /**
     * Raw-array variant outside the RtspClient contract, with caller-given size, mode and
     * timestamp; callers need the concrete type, and the same login gate applies.
     */
    public void sendVideoData(byte[] data, int w, int h, int mode, long ts) {
        if (loggedIn) {
            cloudManager.sendData(data, w, h, mode, ts);
        }
    }

    @Override
    public void sendAudio(byte[] data, int length, long ts) {
        if (loggedIn) {
            cloudManager.sendAudio(data, length, ts);
        }
    }

    /**
     * Forwards to the manager only and leaves screenWidth and screenHeight as they were.
     */
    public void resetScreenSize(int w, int h) {
        if (loggedIn) {
            HpplayLog.e(TAG, " resetScreenSize  w " + w + "  h " + h);
            cloudManager.resetScreenSize(w, h);
        }
    }

    @Override
    public boolean announce() {
        return false;
    }

    @Override
    public boolean setupAudio() {
        return false;
    }

    @Override
    public boolean getParameter() {
        return false;
    }

    @Override
    public boolean setParameter() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public long getTimestamp() {
        return -1L;
    }

    @Override
    public double getFrameRate() {
        return frameRate;
    }

    @Override
    public int getFullScreenType() {
        return fullScreenType;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    @Override
    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }

    @Override
    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public MirrorInfo getMirrorInfo() {
        return null;
    }

    @Override
    public String getDeviceName() {
        // Manufacturer and model, joined by one space in the constructor, in lower case.
        return deviceModel.toLowerCase();
    }

    @Override
    public int getVideoPort() {
        return videoPort;
    }

    @Override
    public int getAudioPort() {
        return audioPort;
    }

    @Override
    public String getMacAddress() {
        return DeviceUtil.getMac(context);
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public  int getPort(){
        return remotePort;
    }

    @Override
    public String getRemoteIp() {
        return remoteDevice.getIp();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean stop() {
        // Delegates to release() and reports false whatever happens there.
        release();
        return false;
    }

    public void release() {
        if (cloudManager != null) {
            cloudManager.release();
        }
    }
}
