/*
 * Called with the AdInfo of an ad once it has loaded.
 */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.AdInfo;

public interface InteractiveAdListener {

    void onAdLoaded(AdInfo info);
}
