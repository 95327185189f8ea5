package com.hpplay.sdk.source;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Passed to startOnlineCheck together with the receivers to check.
 */
public interface OnlineCheckListener {

    /** One listed receiver checked: online when it answered on the network. */
    void onOnlineCheck(LelinkServiceInfo info, boolean isOnline);
}
