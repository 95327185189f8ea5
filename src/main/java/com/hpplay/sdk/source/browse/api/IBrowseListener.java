/*
 * Receives the whole current list of found receivers; ServiceBrowser always sends type
 * BROWSE_SUCCESS.
 */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {

    void onBrowse(int type, List<LelinkServiceInfo> infos);
}
