package com.ex.paicast.screenassistant.interfaces;

import javax.jmdns.ServiceInfo;

/**
 * mDNS results from MdnsManager, delivered on the main thread with resolved addresses.
 */
public interface ServiceCallback {
    /**
     * Calls arrive on the main thread, so implementations can update views directly.
     */
    void onServiceAdded(ServiceInfo serviceInfo);

    void onServiceRemoved(ServiceInfo serviceInfo);
}
