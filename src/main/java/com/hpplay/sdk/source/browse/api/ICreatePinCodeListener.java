/*
 * Receives the pin code the cloud created, or null when none came back.
 */
package com.hpplay.sdk.source.browse.api;

public interface ICreatePinCodeListener {

    void onCreatePinCode(String code);
}
