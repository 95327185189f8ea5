/*
 * Receives a created short URL as a string value.
 */
package com.hpplay.sdk.source;

public interface ShortUrlResultListener {

    void onCreateShortUrl(String url);
}
