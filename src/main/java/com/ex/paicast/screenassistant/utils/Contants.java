/*
 * Gathers shared settings and constant strings: the target device's address and port, command
 * names for its CGI endpoints, a network service type, Bluetooth prefixes and UUIDs, and keys for
 * saved connection data. ip and port are mutable statics that are read each time a URL is built,
 * so they must be set before any command is sent.
 */
package com.ex.paicast.screenassistant.utils;

public class Contants {


    public static boolean errorFlag = true;

    public static String ip = "";
    public static String port = "8000";

    public static String getControlUrl(String message){
        // message is placed after control= as is, without URL encoding, and ip and port are read
        // at call time, so a later change to either affects every URL built after it.
        String baseUrl = "http://" + ip + ":" + port + "/cgi-bin/system_setting.cgi?control=%s";
        return String.format(baseUrl, message);
    }

    public static String getMediaUrl(String message){
        // Same form as getControlUrl, but aimed at media_control.cgi.
        String baseUrl = "http://" + ip + ":" + port + "/cgi-bin/media_control.cgi?control=%s";
        return String.format(baseUrl, message);
    }


    //当前播放的进度
    public static final String CURRENTPOSITION = "getCurrentPosition";
    public static final String STOP = "stop";
    //屏幕分辨率设置
    public static final String SETDISPCAP = "set_dispmode";
    //屏幕分辨率获取
    public static final String DISPCAP = "getDispcap";
    //跳转播放进度
    public static final String SEEK = "seek";

    public static final String SCENE = "getScene";

    public static final String REGIONUP = "region_up";
    public static final String REGIONDOWN = "region_down";

    public static final String REMOTEPAUSE = "pause";
    public static final String REMOTEFAST = "ffw";
    public static final String REMOTEBACK = "rew";
    public static final String REMOTEVOICEUP = "vol_up";
    public static final String REMOTEVOICEDOWN = "vol_down";

    public static final String DURATION = "getDuration";
    //播放器状态
    public static final String PLAYERSTATUS = "getPlayerStatus";
    //获取标题
    public static final String GETTITLE = "getTitle";
    //获取版本信息
    public static final String VERSION = "getSoftVersion";
    //反馈信息
    public static final String FEEDBACK = "uploadLog";
    //升级
    public static final String UPGRADE = "upgrade";
    //恢复出厂设置
    public static final String RESTORE = "wipe_data";
    //网络状态 返回ip值
    public static final String NETWORKINFO = "getIPInfo";
    //是否有新版本
    public static final String HASVERSION = "hasNewVersion";
    //重置网络
    public static final String NETWORKDISCONNECTED = "resetNetwork";

    /**
     * A DNS-SD service type in the local domain, in the form used for mDNS discovery.
     */
    public static final String SERVICE_TYPE = "_airplay._tcp.local.";

    public static final String BLE_START_WORLD = "SKYPI_";
    public static final String BLE_KEY_CONNECT_DEVICE_NAME = "connecting_device_name";

    /**
     * This is the standard Bluetooth Client Characteristic Configuration descriptor UUID, which is
     * written to turn on notifications.
     */
    public static final String BLE_NOTIFY_UUID = "00002902-0000-1000-8000-00805F9B34FB";
    public static final String BLE_WRITE_UUID = "00009E30-0000-1000-8000-00805F9B34FB";
    /** 蓝牙Service的UUID*/
    public static final String BLE_SERVICE_UUID = "00009E20-0000-1000-8000-00805F9B34FB";
    public static final String WIFI_KEY_CONNECT_SSID = "connecting_device_ssid";
    public static final String WIFI_KEY_CONNECT_PWD = "connecting_device_pwd";
    // 二维码连接网址
    public static final String QR_CODE_START_URL = "https://download.example/scan/scan.html?";
    //二维码requestCode
    public static final int REQUEST_CODE_SCANRESULT = 1;

}
