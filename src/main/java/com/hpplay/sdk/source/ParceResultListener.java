/*
 * Receives onParceResult's result code and the LelinkServiceInfo it concerns.
 */
package com.hpplay.sdk.source;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface ParceResultListener {

    void onParceResult(int result, LelinkServiceInfo info);
}
