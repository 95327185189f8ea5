/*
 * Stand-in for the UPnP control-point library's event listener type (a renderer's event
 * notifications). The SDK only hands it on; no event subscription is made.
 */
package com.hpplay.cybergarage.upnp.event;

/**
 * Declares no methods, unlike the library's, which has eventNotifyReceived.
 */
public interface EventListener {
}
