package com.hpplay.sdk.source.mirror.rtsp;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.mirror.MirrorConfig;

/**
 * A session with a Lelink receiver: info query, video setup, audio setup, record.
 */
public class MirrorRtspClient extends BaseRtspClient {

    /**
     * All session state lives in BaseRtspClient; this constructor only passes its arguments
     * through.
     */
    public MirrorRtspClient(Context context, LelinkServiceInfo info, MirrorConfig config) {
        super(context, info, config);
    }
}
