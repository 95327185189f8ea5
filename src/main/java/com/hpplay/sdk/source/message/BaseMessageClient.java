package com.hpplay.sdk.source.message;

public abstract class BaseMessageClient {

    public BaseMessageClient(String bindKey, int userID, String account, String prefix, String token) {
    }

    protected abstract void onMessageAll(Long first, Long second, Long third, Long fourth, Long sequence, String msg);

    protected abstract void onMessageSimple(String msg);

    protected abstract void onMessage(long opt, String msg);

    protected abstract void onHeartBeat();

    protected abstract void onAuthResult(String result);

    protected abstract void onConnected(boolean reConnected);

    protected abstract void onDisconnected();
}
