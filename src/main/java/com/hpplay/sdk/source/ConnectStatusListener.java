/*
 * Reports a connect with a result code, and a disconnect with state and code.
 */
package com.hpplay.sdk.source;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface ConnectStatusListener {

    void onConnect(LelinkServiceInfo info, int result);

    void onDisconnect(LelinkServiceInfo info, int state, int code);
}
