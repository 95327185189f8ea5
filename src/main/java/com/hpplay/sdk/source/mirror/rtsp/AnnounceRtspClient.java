package com.hpplay.sdk.source.mirror.rtsp;

public abstract class AnnounceRtspClient implements RtspClient {
}
