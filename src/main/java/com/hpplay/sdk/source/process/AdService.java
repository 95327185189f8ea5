package com.hpplay.sdk.source.process;

import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.log.HpplayLog;

/**
 * Stand-in for the SDK's ad service, a service that is not rebuilt here: it serves no ads, so the
 * interactive-ad listener never hears of a loaded ad; the shows and closes the app reports are
 * only logged.
 */
final class AdService {
    private static final String TAG = "AdService";

    /**
     * Static calls only; never instantiated.
     */
    private AdService() {
    }

    /**
     * Only logs the report; a null info prints as "null".
     */
    static void onShow(AdInfo info, int result) {
        HpplayLog.info(TAG, "ad shown " + info + " result " + result);
    }

    static void onClosed(AdInfo info, int result, int closeReason) {
        HpplayLog.info(TAG, "ad closed " + info + " result " + result + " reason " + closeReason);
    }
}
