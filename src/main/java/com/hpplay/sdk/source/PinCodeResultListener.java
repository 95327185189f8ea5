/*
 * Receives a created pin code as a string value.
 */
package com.hpplay.sdk.source;

public interface PinCodeResultListener {

    void onCreatePinCode(String code);
}
