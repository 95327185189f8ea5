/*
 * Reports whether binding to the SDK succeeded or failed.
 */
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {

    void onBindCallback(boolean success);
}
