/*
 * Gets one message as its opt number and its text.
 */
package com.hpplay.sdk.source.message;

public interface MessageListener {

    void onMsg(long opt, String msg);
}
