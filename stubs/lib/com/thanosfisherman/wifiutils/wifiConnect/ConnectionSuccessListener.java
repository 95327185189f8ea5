// Stand-in for WifiUtils' result listener (com.thanosfisherman.wifiutils.wifiConnect), which no registry serves.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
