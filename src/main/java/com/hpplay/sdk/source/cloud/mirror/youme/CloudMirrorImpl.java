package com.hpplay.sdk.source.cloud.mirror.youme;

import com.hpplay.sdk.source.api.CloudMirrorManager;

public abstract class CloudMirrorImpl implements CloudMirrorManager {

    public abstract void setConnectSessionId(String connectSessionId);

    public abstract void setSessionid(String sessionId);

    public abstract void setUri(String uri);

    public abstract void setRemoteIp(String ip);

    public abstract void setRemoteUid(String uid);
}
