/*
 * Starts and tracks screen mirroring with the Lelink SDK. startMirror restarts the device search
 * with the mirror listener in place. When the search reports devices, mBrowseListener picks the
 * first Lelink service whose IP equals Contants.ip, builds player settings from saved preferences
 * and starts mirroring. The connect and mirror listeners write the shared static isConnected flag,
 * and the mirror listener also shows error toasts. isMirroring asks the SDK for its current mirror
 * state instead of reading that flag.
 */
package com.ex.paicast.screenassistant.utils;

import android.util.Log;
import android.widget.Toast;

import com.ex.paicast.screenassistant.AppContext;
import com.ex.paicast.screenassistant.manager.CastManager;
import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

public class LeMirrorUtils {

    private static final String TAG = "startMirror";
    /**
     * Written by the connect listener and by most mirror listener callbacks, so it holds the
     * result of whichever callback ran last.
     */
    public static boolean isConnected = false;


    //重新搜索设备，找到目标设备后开始镜像
    public static void startMirror(){
        // Any running search is stopped before the listener swap, so the search started below
        // begins only after mMirrorListener is registered.
        LelinkSourceSDK.getInstance().stopBrowse();
        CastManager.getInstance().removeListener(mMirrorListener);
        CastManager.getInstance().addPlayerListener(mMirrorListener);
        LelinkSourceSDK.getInstance().startBrowse();
    }


    /*
    *   搜索到ip与当前设备一致的乐联服务后开始镜像
    * */

    public static IBrowseListener mBrowseListener = new IBrowseListener(){

        @Override
        public void onBrowse(int i, List<LelinkServiceInfo> list) {
            Log.i(TAG, "-------------->list size : "+list.size());
            for (LelinkServiceInfo lelinkServiceInfo : list) {
                // Contants.ip is the receiver of equals, so a service with a null IP simply fails
                // the match, and an empty Contants.ip matches no service that reports a real IP.
                if(Contants.ip.equals(lelinkServiceInfo.getIp())
                        && lelinkServiceInfo.getTypes().contains("Lelink")){
                    LelinkPlayerInfo lelinkPlayerInfo = new LelinkPlayerInfo();

                    lelinkPlayerInfo.setLelinkServiceInfo(lelinkServiceInfo);
                    // 根据画质设置码率等级
                    switch(SharePreferenceUtils.getInt(AppContext.getInstance(),"quality_index",0)){
                        case 0:
                            lelinkPlayerInfo.setBitRateLevel(4);
                            break;
                        case 1:
                            lelinkPlayerInfo.setBitRateLevel(5);
                            break;
                        case 2:
                            lelinkPlayerInfo.setBitRateLevel(5);
                            break;
                    }

                    //全面屏设置
                    if(SharePreferenceUtils.getBoolean(AppContext.getInstance(),"is_full_screen",false)){
                        // Each of these boolean preferences defaults to false when never saved, so
                        // by default mirroring runs without full screen, with audio device 0 and
                        // without dynamic bit rate.
                        lelinkPlayerInfo.setOption(1048592,true);
                    }else{
                        lelinkPlayerInfo.setOption(1048592,false);
                    }

                    //设置声音
                    if(SharePreferenceUtils.getBoolean(AppContext.getInstance(),"mirror_sound_opened",false)){
                        lelinkPlayerInfo.setAudioOutDevice(1);
                    }else{
                        lelinkPlayerInfo.setAudioOutDevice(0);
                    }

                    // 设置动态码率
                    if(SharePreferenceUtils.getBoolean(AppContext.getInstance(),"dynamic_bit_rate_opened",false)){
                        lelinkPlayerInfo.setOption(1048625,true);
                    }else{
                        lelinkPlayerInfo.setOption(1048625,false);
                    }

                    // The resolution level and option 1048673 are fixed and do not depend on any
                    // preference.
                    lelinkPlayerInfo.setResolutionLevel(1);

                    lelinkPlayerInfo.setOption(1048673, false);

                    // 开始镜像并停止搜索
                    LelinkSourceSDK.getInstance().startMirror(lelinkPlayerInfo);
                    LelinkSourceSDK.getInstance().stopBrowse();
                    break;
                }
            }
        }
    };

    public static IConnectListener mConnectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo lelinkServiceInfo, int i) {
            // Connection events only change isConnected; the service info and codes are ignored.
            isConnected = true;
        }

        @Override
        public void onDisconnect(LelinkServiceInfo lelinkServiceInfo, int i, int i1) {
            isConnected = false;
        }
    };

     public static IBindSdkListener mBindSdkListener = new IBindSdkListener(){
        @Override
        public void onBindCallback(boolean success) {
            Log.i("onBindCallback","--------->" + success);

            // Option 1048649 is set to true whether or not binding succeeded.
            LelinkSourceSDK.getInstance().setOption(1048649, true);
        }
    };

    /*
     * 镜像状态与错误回调，根据回调更新连接状态并提示错误
     * */
    public static final ILelinkPlayerListener mMirrorListener = new ILelinkPlayerListener(){

        @Override
        public void onError(int what, int extra) {

            // Any error marks the session as disconnected before the codes are looked at.
            isConnected = false;
            String errorInfo = null;
            // The message depends on the pair of what and extra; for example, what 211005 with
            // extra 211033 gives "device limit". Pairs not listed leave errorInfo null, and no
            // toast is shown.
            switch (what) {
                case 211000:
                    switch (extra) {
                        case 211001:
                            //服务端不支持
                            errorInfo = "unsupported screen cast";
                            break;
                        case 211002:
                            //没有投屏权限
                            errorInfo = "no permission to screen cast";
                            break;
                        case 211004:
                            //设备不支持投屏
                            errorInfo = "device unsupported screen cast";
                            break;
                        case 211026:
                            //投屏失败
                            errorInfo = "Please enter screen code.";
                            break;
                    }
                    break;
                case 211010:
                    switch (extra) {
                        case 211011:
                            //设备返回无效端口
                            errorInfo = "can't get screen cast's port";
                            break;
                        case 211012:
                            //设备返回无效uuid
                            errorInfo = "can't get screen cast's info";
                            break;
                        case 211026:
                            //投屏失败
                            errorInfo = "Please enter screen code.";
                            break;
                        case 211027:
                            //服务端不支持
                            errorInfo = "unsupported screen cast";
                            break;
                    }
                    break;
                case 211005:
                    //消息通道出现问题
                    switch (extra) {
                        case 211031:
                            errorInfo = "server stop";
                            break;
                        case 211030:
                            errorInfo = "screen cast preempt stop";
                            break;
                        case 211033:
                            errorInfo = "device limit";
                    }
                    break;

                case 211020:
                    //airplay 投屏返回错误码
                    switch (extra) {
                        case 211036:
                            //airplay 连接断开
                            errorInfo = "screen cast disconnected";
                            break;
                    }
                    break;
            }
            // The toast uses the application context from AppContext, so it needs no activity
            // reference.
            if (errorInfo != null) Toast.makeText(AppContext.getInstance(), errorInfo, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onVolumeChanged(float v) {

        }

        @Override
        public void onPositionUpdate(long l, long l1) {

        }

        /*
        *   state : 镜像连接状态
        * */
        @Override
        public void onInfo(int type, int state) {
            // Only type 300005 is handled: state 300007 sets the flag and 300006 clears it; any
            // other type or state leaves the flag unchanged.
            switch (type) {
                case 300005:
                    switch (state) {
                        case 300007:
                            //连接成功
                            isConnected = true;
                            break;
                        case 300006:
                            //连接断开
                            isConnected = false;
                            break;
                    }
                    break;
            }

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onStop() {
            // onStop and onPause both clear the flag and onStart sets it, so a paused mirror
            // counts as not connected.
            isConnected = false;
        }

        @Override
        public void onSeekComplete(int i) {

        }

        @Override
        public void onInfo(int i, String s) {

        }

        @Override
        public void onStart() {
            isConnected = true;
        }

        @Override
        public void onPause() {
            isConnected = false;
        }
    };

    //当前是否在投屏状态，返回true, 则表示正在投屏，false表示没有投屏
    public static boolean isMirroring() {
        //镜像开始
        int STATE_MIRROR_START = 5;

        // Option 1048626 is read as the mirror state; only an Integer equal to 5 counts as
        // mirroring, and null or any other type gives false.
        Object object = LelinkSourceSDK.getInstance().getOption(1048626);
        if (object instanceof Integer) {
            return (Integer)object == STATE_MIRROR_START;
        }
        return false;
    }
}
