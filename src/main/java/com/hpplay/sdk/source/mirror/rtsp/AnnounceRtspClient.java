package com.hpplay.sdk.source.mirror.rtsp;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.mirror.MirrorConfig;

/**
 * A session with an announce receiver: the stream is described (ANNOUNCE) before its setup, and
 * the receiver's parameters are read and set once it records.
 */
public class AnnounceRtspClient extends BaseRtspClient {

    /**
     * Everything comes from BaseRtspClient. This class only names the announce kind.
     */
    public AnnounceRtspClient(Context context, LelinkServiceInfo info, MirrorConfig config) {
        super(context, info, config);
    }
}
