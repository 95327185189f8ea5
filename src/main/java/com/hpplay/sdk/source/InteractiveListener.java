/*
 * Called with the AdInfo of an ad once it has loaded.
 */
package com.hpplay.sdk.source;

import com.hpplay.sdk.source.browse.api.AdInfo;

public interface InteractiveListener {

    void onAdLoaded(AdInfo info);
}
