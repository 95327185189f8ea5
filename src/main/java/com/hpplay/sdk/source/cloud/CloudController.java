package com.hpplay.sdk.source.cloud;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.sdk.source.api.ICloudMirrorPlayListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.MirrorInfoBean;
import com.hpplay.sdk.source.browse.api.ICreatePinCodeListener;
import com.hpplay.sdk.source.browse.api.ICreateShortUrlListener;
import com.hpplay.sdk.source.browse.api.IParceResultListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.data.BrowseDevice;
import com.hpplay.sdk.source.common.cloud.CloudAPIManager;
import com.hpplay.sdk.source.common.cloud.CloudHttp;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.message.MessageClient;
import com.hpplay.sdk.source.message.MessageListener;
import com.hpplay.sdk.source.mirror.MirrorConfig;
import com.hpplay.sdk.source.mirror.MirrorController;
import com.hpplay.sdk.source.mirror.rtsp.CloudMirrorRtspClient;
import com.hpplay.sdk.source.mirror.rtsp.RtspClient;
import com.hpplay.sdk.source.mirror.rtsp.RtspClientManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's cloud side. At init the roots of the cloud's endpoints come from the setting
 * ROOT_PROPERTY. It asks the cloud for pin codes and short links and looks pin codes up, keeps
 * the IM connection while a cloud mirror listener is set (IM messages go to its onCloudMessage),
 * and mirrors to receivers through the cloud's relay.
 */
public class CloudController {
    private static final String TAG = "CloudController";
    /** The system property with the root URL of the cloud's servers, e.g. "http://127.0.0.1:8080". */
    public static final String ROOT_PROPERTY = "hpplay.cloud.root";
    private String appId;
    /**
     * Callbacks copy this to a local once, so a concurrent clear between the check and the call
     * cannot cause a null dereference.
     */
    private volatile ICloudMirrorPlayListener listener;
    private MessageClient messageClient;
    /**
     * The mirror that last started and has not yet stopped. A stop or close message from any other
     * CloudMirror leaves it in place.
     */
    private volatile CloudMirror current;

    public synchronized void init(String appId) {
        this.appId = appId;
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null) {
            CloudAPIManager.updateGLSBRoot(root);
            CloudAPIManager.updateReportRoot(root);
            CloudAPIManager.updatePinRoot(root);
            CloudAPIManager.updateShortLink(root);
            CloudAPIManager.updateConferenceRoot(root);
            CloudAPIManager.updateADEngineUrl(root);
            CloudAPIManager.updateDeviceMgrUrl(root);
            CloudAPIManager.updateImDNSUrl(root + "/im/dns");
            CloudAPIManager.updateDynamicUrls();
        }
        // a new sign-in: the IM server is asked for again, and the connection made anew
        CloudAPIManager.updateImServer(null);
        // The listener is kept, but the connection is not reopened here. The next setListener call
        // with a listener opens it.
        if (messageClient != null) {
            messageClient.close();
            messageClient = null;
        }
    }

    /** Option 1179651. While a listener is set, the IM connection stays up. */
    public synchronized void setListener(ICloudMirrorPlayListener cloudListener) {
        listener = cloudListener;
        // Clearing the listener keeps the client open, and its messages are then dropped by the
        // null check in onMsg.
        if (cloudListener != null && messageClient == null) {
            // no sign-in service here, so no user id or token
            messageClient = new MessageClient(appId, 0, Session.getInstance().getUID(), null, null);
            messageClient.setListener(new MessageListener() {
                @Override
                public void onMsg(long opt, String msg) {
                    ICloudMirrorPlayListener l = listener;
                    if (l != null) {
                        l.onCloudMessage(opt, msg);
                    }
                }
            });
            messageClient.start();
        }
    }

    /** Registers this device with the cloud under a new pin code; null when the cloud gave none. */
    public void createPinCode(final ICreatePinCodeListener pinListener) {
        CloudHttp.async(new Runnable() {
            @Override
            public void run() {
                // call returns an empty object on any failure, so the listener hears null rather
                // than an exception.
                pinListener.onCreatePinCode(call(CloudAPIManager.getPinCodeCreateUrl(),
                        "uid", Session.getInstance().getUID(), "name", Build.MODEL).optString("pin", null));
            }
        });
    }

    /** A short link to this device's QR page; null when the cloud gave none. */
    public void createShortUrl(final ICreateShortUrlListener urlListener) {
        CloudHttp.async(new Runnable() {
            @Override
            public void run() {
                String page = CloudAPIManager.getQrCodeHttpServerUrl(Session.getInstance().getUID(),
                        String.valueOf(System.currentTimeMillis()));
                urlListener.onCreateShortUrl(call(CloudAPIManager.getCreateShortUrl(), "url", page).optString("url", null));
            }
        });
    }

    /** Reports 1 with the device registered under the pin code, or 0 with null. */
    public void addPinCode(final String code, final IParceResultListener parceListener) {
        CloudHttp.async(new Runnable() {
            @Override
            public void run() {
                // The code is URL-encoded into the query. A failed request gives an empty answer,
                // which means no "uid" and so result 0.
                JSONObject answer = call(CloudAPIManager.getPinUrl() + "?code=" + Uri.encode(code));
                LelinkServiceInfo info = null;
                if (answer.has("uid")) {
                    info = new LelinkServiceInfo();
                    info.setUid(answer.optString("uid", null));
                    info.setName(answer.optString("name", null));
                    info.setIp(answer.optString("ip", null));
                }
                parceListener.onParceResult(info == null ? 0 : 1, info);
            }
        });
    }

    /**
     * Asks the cloud for a relay room that the receivers are told to join, then mirrors into it:
     * the mirror controller's session sends its frames through a CloudMirrorRtspClient.
     */
    public void mirror(final Context context, final List<LelinkServiceInfo> infos, final MirrorController mirror,
                       final ILelinkPlayerListener player) {
        // With no receivers, no request is made and no callback is given.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        CloudHttp.async(new Runnable() {
            @Override
            public void run() {
                // One UUID serves as both the session and the connect session of the relay client.
                String session = UUID.randomUUID().toString();
                JSONArray targets = new JSONArray();
                for (LelinkServiceInfo info : infos) {
                    // Receivers are named to the cloud only by uid; their ip and port are not
                    // sent.
                    targets.put(info.getUid());
                }
                JSONObject answer = call(CloudAPIManager.getPushMirror(), "uid", Session.getInstance().getUID(),
                        "targets", targets, "session", session);
                ICloudMirrorPlayListener l = listener;
                // A missing "support", or a failed request that gives an empty answer, counts as
                // unsupported. Only the cloud mirror listener hears this, with null resolution,
                // bps and room.
                if (!answer.optBoolean("support")) {
                    if (l != null) {
                        l.onCloudMirrorStart(false, answer.optString("code", null), answer.optString("msg", null),
                                null, null, null);
                    }
                    return;
                }
                // The first receiver alone supplies the mirror config, the player info, and the
                // relay client's ip and uid.
                LelinkServiceInfo target = infos.get(0);
                LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
                playerInfo.setLelinkServiceInfo(target);
                MirrorConfig config = new MirrorConfig(context, playerInfo);
                LinkedList<RtspClient> devices = new LinkedList<>();
                // one upload to the room; the relay hands it to every receiver in it
                devices.add(new CloudMirrorRtspClient(context, new BrowseDevice(target.getIp(), target.getUid()),
                        new MirrorInfoBean(config.fullScreenType, answer.optString("relay"), config.videoWidth,
                                config.videoHeight, answer.optString("room"), session, session)));
                RtspClientManager manager = new RtspClientManager(devices);
                // The access code is null when the answer has no "pwd".
                manager.setAccessCodeValue(answer.optString("pwd", null));
                CloudMirror cloudMirror = new CloudMirror(mirror, player, answer);
                // The handler uses the main looper, so handleMessage, and any mirror.stop it
                // makes, run on the main thread.
                manager.setHandler(new Handler(Looper.getMainLooper(), cloudMirror));
                mirror.start(context, playerInfo, cloudMirror, manager);
            }
        });
    }

    /** Posts the keys and values (a GET without them); the cloud's answer, empty when there was none. */
    private static JSONObject call(String url, Object... body) {
        // The body is key, value pairs: call(url, "uid", u, "name", m) posts {"uid": u, "name":
        // m}. An odd count or a non-String key throws, and like any failure this gives an empty
        // object, so the callers' opt lookups fall back to their defaults.
        try {
            JSONObject request = new JSONObject();
            for (int i = 0; i < body.length; i += 2) {
                request.put((String) body[i], body[i + 1]);
            }
            return CloudHttp.request(url, body.length == 0 ? null : request);
        } catch (Exception e) {
            HpplayLog.exception(TAG, e);
            return new JSONObject();
        }
    }

    /**
     * One cloud mirror: the SDK's player listener hears the session as for any mirror, and the
     * cloud mirror listener hears its start and stop. Relay state 10 (the room was closed)
     * reaches it as message 100 and ends the mirror.
     */
    private class CloudMirror implements ILelinkPlayerListener, Handler.Callback {
        final MirrorController mirror;
        final ILelinkPlayerListener player;
        final JSONObject room;

        CloudMirror(MirrorController mirror, ILelinkPlayerListener player, JSONObject room) {
            this.mirror = mirror;
            this.player = player;
            this.room = room;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Only the current mirror stops on message 100. A mirror not yet started, or one
            // already replaced, ignores it.
            if (msg.what == 100 && current == this) {
                mirror.stop();
            }
            // Every message counts as handled.
            return true;
        }

        @Override
        public void onStart() {
            // The cloud listener hears the start before the player does.
            current = this;
            ICloudMirrorPlayListener l = listener;
            if (l != null) {
                // optString without a default turns missing keys into empty strings here, not null
                // as elsewhere in this class.
                l.onCloudMirrorStart(true, room.optString("code"), room.optString("msg"),
                        room.optString("resolution"), room.optString("bps"), room.optString("room"));
            }
            if (player != null) {
                player.onStart();
            }
        }

        @Override
        public void onStop() {
            // Cleared only if this mirror is still current, so a late stop from an older mirror
            // leaves a newer one current.
            if (current == this) {
                current = null;
            }
            ICloudMirrorPlayListener l = listener;
            if (l != null) {
                l.onCloudMirrorStop();
            }
            if (player != null) {
                player.onStop();
            }
        }

        @Override
        public void onLoading() {
            if (player != null) {
                player.onLoading();
            }
        }

        @Override
        public void onPause() {
            if (player != null) {
                player.onPause();
            }
        }

        @Override
        public void onCompletion() {
            if (player != null) {
                player.onCompletion();
            }
        }

        @Override
        public void onSeekComplete(int extra) {
            if (player != null) {
                player.onSeekComplete(extra);
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            if (player != null) {
                player.onInfo(what, extra);
            }
        }

        @Override
        public void onInfo(int what, String data) {
            if (player != null) {
                player.onInfo(what, data);
            }
        }

        @Override
        public void onError(int what, int extra) {
            if (player != null) {
                player.onError(what, extra);
            }
        }

        @Override
        public void onVolumeChanged(float percent) {
            if (player != null) {
                player.onVolumeChanged(percent);
            }
        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            if (player != null) {
                player.onPositionUpdate(duration, position);
            }
        }
    }
}
