/*
 * Receives the short link the cloud created, or null when none came back.
 */
package com.hpplay.sdk.source.browse.api;

public interface ICreateShortUrlListener {

    void onCreateShortUrl(String url);
}
