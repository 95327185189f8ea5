/*
 * Same two result callbacks as RelevantInfoListener, each with code and text.
 */
package com.hpplay.sdk.source.api;

public interface IRelevantInfoListener {

    void onSendRelevantInfoResult(int result, String info);

    void onReverseInfoResult(int result, String info);
}
