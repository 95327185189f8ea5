package com.hpplay.sdk.source.mirror.rtsp;

public abstract class MirrorRtspClient implements RtspClient {
}
