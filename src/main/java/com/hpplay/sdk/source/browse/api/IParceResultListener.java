/*
 * Receives a parsed receiver; the pin lookup reports 1 with info or 0 with null.
 */
package com.hpplay.sdk.source.browse.api;

public interface IParceResultListener {

    void onParceResult(int result, LelinkServiceInfo info);
}
