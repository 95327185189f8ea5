/*
 * Receives browse results: a type code and a list of receivers.
 */
package com.hpplay.sdk.source;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

public interface BrowseResultListener {

    void onResult(int type, List<LelinkServiceInfo> infos);
}
