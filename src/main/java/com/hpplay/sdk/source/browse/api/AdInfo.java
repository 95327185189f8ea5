/*
 * The ad object passed to onAdShow, onAdClosed and onAdLoaded; it has no fields.
 */
package com.hpplay.sdk.source.browse.api;

public class AdInfo {
}
