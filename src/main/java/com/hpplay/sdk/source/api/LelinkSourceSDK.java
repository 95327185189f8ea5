package com.hpplay.sdk.source.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hpplay.sdk.source.BrowseResultListener;
import com.hpplay.sdk.source.ConnectStatusListener;
import com.hpplay.sdk.source.PlayerStateListener;
import com.hpplay.sdk.source.SdkServiceInterface;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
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
    private static final LelinkSourceSDK sInstance = new LelinkSourceSDK();
    private SdkServiceInterface service;
    private String appId;
    private String appSecret;
    private IBindSdkListener bindSdkListener;
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;

    public static LelinkSourceSDK getInstance() {
        return sInstance;
    }

    public void bindSdk(Context context, String appId, String appSecret, IBindSdkListener listener) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.bindSdkListener = listener;
        context.bindService(new Intent(context, LelinkSdkService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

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

    public Object getOption(int key) {
        return service == null ? null : Integer.valueOf(service.getOption(key));
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder == null) {
                return;
            }
            SdkLog.debug(TAG, "onServiceConnected " + name);
            service = SdkServiceInterface.SdkServiceStub.asInterface(binder);
            service.setLelinkServiceInfoListener(browseResultListener);
            service.setConnectStatusListener(connectStatusListener);
            service.setLelinkPlayListenerListener(playerStateListener);
            service.initSdkWithUserId(appId, appSecret, null, null, null);
            if (bindSdkListener != null) {
                bindSdkListener.onBindCallback(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BrowseResultListener browseResultListener = new BrowseResultListener() {
        @Override
        public void onResult(int type, List<LelinkServiceInfo> infos) {
            if (browseListener != null) {
                browseListener.onBrowse(type, infos);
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
