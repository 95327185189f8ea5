/* Stand-in for the UPnP control-point library (CyberLink-style API) that the SDK's DLNA code uses. */
package com.hpplay.cybergarage.upnp.event;

public interface EventListener {
}
