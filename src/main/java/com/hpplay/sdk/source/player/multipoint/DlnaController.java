package com.hpplay.sdk.source.player.multipoint;

import com.hpplay.cybergarage.upnp.Device;
import com.hpplay.cybergarage.upnp.Service;
import com.hpplay.cybergarage.upnp.event.EventListener;

import java.util.HashMap;

public interface DlnaController {

    /**
     * Each action takes the renderer it targets and reports success or the value it read.
     */
    boolean playUrl(Device device, String url, String metaData);

    boolean play(Device device);

    String getTransportState(Device device);

    int getMinVolume(Device device);

    int getMaxVolume(Device device);

    boolean seek(Device device, String position);

    HashMap<String, Long> getPositionInfo(Device device);

    String getMediaDuration(Device device);

    boolean setMute(Device device, String mute);

    String getMute(Device device);

    boolean setVolume(Device device, int value);

    int getVolume(Device device);

    boolean stop(Device device);

    boolean pause(Device device);

    void addEventListener(EventListener listener);

    void removeEventListener(EventListener listener);

    boolean subscribe(Device device);

    void release();

    /** Sets the URL with its metadata on the renderer and starts it. */
    default boolean play(Device device, String url, String metaData) {
        return playUrl(device, url, metaData);
    }

    /** Starts the renderer again on the URL it holds. */
    default boolean resume(Device device) {
        return play(device);
    }

    /** The device is a renderer that a URL can be pushed to. */
    default boolean checkDevice(Device device) {
        Service service = device == null ? null : device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        return service != null && service.getAction("SetAVTransportURI") != null;
    }
}
