package com.hpplay.sdk.source.player.multipoint;

import com.hpplay.cybergarage.upnp.Device;
import com.hpplay.cybergarage.upnp.event.EventListener;

public class DlnaManager {
    private static final DlnaManager sInstance = new DlnaManager();

    public static DlnaManager getInstance() {
        return sInstance;
    }

    public void addEventListener(EventListener listener) {
    }

    public void removeEventListener(EventListener listener) {
    }

    public boolean subscribe(Device device) {
        return false;
    }

    public void release() {
    }
}
