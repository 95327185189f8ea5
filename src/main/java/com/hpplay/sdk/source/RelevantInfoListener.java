/*
 * Reports the result of sending relevant info and of reverse info, each with code and text.
 */
package com.hpplay.sdk.source;

public interface RelevantInfoListener {

    void onSendRelevantInfoResult(int result, String info);

    void onReverseInfoResult(int result, String info);
}
