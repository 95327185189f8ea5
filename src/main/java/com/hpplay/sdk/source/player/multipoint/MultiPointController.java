/*
 * Drives a DLNA renderer through UPnP actions. Each control method looks up the AVTransport or
 * RenderingControl service on the given Device and fetches one named action. It fills the action's
 * input arguments (instance 0 and, for rendering calls, the Master channel), posts it with the
 * stored controlUrl, and reads any output arguments back from the same Action object once the post
 * succeeds. A missing service, a missing action or a failed post ends the call early with false,
 * null, -1 or a default number. Event listeners, subscription and release are passed through to
 * DlnaManager.getInstance() instead of being kept here.
 */
package com.hpplay.sdk.source.player.multipoint;

import android.text.TextUtils;
import android.util.Log;

import com.hpplay.cybergarage.upnp.Action;
import com.hpplay.cybergarage.upnp.Device;
import com.hpplay.cybergarage.upnp.Service;
import com.hpplay.cybergarage.upnp.event.EventListener;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.log.SourceLog;

import java.util.HashMap;

/**
 * Sends UPnP AVTransport and RenderingControl actions to the controlUrl given at construction, or,
 * when that is null, to the control URL of the action's service in the device description.
 */
public class MultiPointController implements DlnaController {
    private static final String TAG = "MultiPointController";
    /**
     * Passed to every postControlAction call; it is assigned only in the constructor, so one
     * controller always targets the same URL.
     */
    private String controlUrl;
    /**
     * Text a renderer can put in AbsTime or RelTime; getPositionInfo treats it the same as an
     * empty value.
     */
    private static final String NOT_IMPLEMENTED_MARKER = "NOT_IMPLEMENTED";
    /**
     * Keys of the map returned by getPositionInfo; both values are in the units returned by
     * HapplayUtils.formatToMillis.
     */
    public static final String POSITION_KEY = "position";
    public static final String DURATION_KEY = "duration";

    public MultiPointController(String controlUrl) {
        this.controlUrl = controlUrl;
    }

    @Override
    public boolean playUrl(Device device, String url, String metaData) {
        // Sends two requests in order: SetAVTransportURI loads the url, then Play starts it. Both
        // actions are looked up before the url is checked, so a missing action and an empty url
        // both return false without sending anything.
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null) {
            return false;
        }

        SourceLog.e(TAG, "actionList-->" + service.getActionList().toString());

        Action setUrlAction = service.getAction("SetAVTransportURI");
        if (setUrlAction == null) {
            return false;
        }
        Action playAction = service.getAction("Play");
        if (playAction == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Instance 0 is the transport instance used by every action in this class.
        setUrlAction.setArgumentValue("InstanceID", 0);
        setUrlAction.setArgumentValue("CurrentURI", url);
        setUrlAction.setArgumentValue("CurrentURIMetaData", metaData);
        // The callback only logs the raw request header and response body; it does not affect the
        // return value.
        setUrlAction.setResponseCallbackLisener(new Action.ResponseCallbackLisener() {
            @Override
            public void onCallback(String requestHeader, String responseBody) {
                SourceLog.e("resonCallback", "requestHeader >>>>>>" + requestHeader + ">>>>>>>>>" + "response >>>>>  " + responseBody);
            }
        });

        // If the URI could not be set, Play is never sent, because there would be nothing new to
        // start.
        if (!setUrlAction.postControlAction(controlUrl)) {
            return false;
        }

        playAction.setArgumentValue("InstanceID", 0);
        // Speed "1" asks for normal playback rate.
        playAction.setArgumentValue("Speed", "1");

        playAction.setResponseCallbackLisener(new Action.ResponseCallbackLisener() {
            @Override
            public void onCallback(String requestHeader, String responseBody) {
                SourceLog.e("resonCallback", "requestHeader >>>>>>" + requestHeader + ">>>>>>>>>" + "response >>>>>  " + responseBody);
            }
        });

        // The result reflects only the Play request, since a failed SetAVTransportURI has already
        // returned false.
        return playAction.postControlAction(controlUrl);
    }

    @Override
    public boolean play(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null) {
            return false;
        }

        Log.i(TAG, "actionList-->" + service.getActionList().toString());

        // Unlike playUrl, this plays whatever URI the renderer already holds and sets no new one.
        Action playAction = service.getAction("Play");
        if (playAction == null) {
            return false;
        }
        playAction.setArgumentValue("InstanceID", 0);
        playAction.setArgumentValue("Speed", "1");
        return playAction.postControlAction(controlUrl);
    }

    @Override
    public String getTransportState(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null) {
            return null;
        }

        Action requestStateAction = service.getAction("GetTransportInfo");
        if (requestStateAction == null) {
            return null;
        }
        requestStateAction.setArgumentValue("InstanceID", "0");
        if (requestStateAction.postControlAction(controlUrl)) {
            // The raw state text from the renderer, such as PLAYING or STOPPED in the AVTransport
            // standard; null means the lookup or the request failed.
            return requestStateAction.getArgumentValue("CurrentTransportState");
        }
        return null;
    }

    /**
     * Posts a fresh GetVolumeDBRange request on every call and returns one output argument named
     * by key, such as MinValue or MaxValue. getMinVolume and getMaxVolume each call it, so reading
     * both limits costs two requests.
     */
    public String getVolumeRangeValue(Device device, String key) {
        Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null) {
            return null;
        }
        Action getVolumeDBRangeAction = service.getAction("GetVolumeDBRange");
        if (getVolumeDBRangeAction == null) {
            return null;
        }
        getVolumeDBRangeAction.setArgumentValue("InstanceID", "0");
        getVolumeDBRangeAction.setArgumentValue("Channel", "Master");
        if (getVolumeDBRangeAction.postControlAction(controlUrl)) {
            return getVolumeDBRangeAction.getArgumentValue(key);
        }
        return null;
    }

    @Override
    public int getMinVolume(Device device) {
        String value = getVolumeRangeValue(device, "MinValue");
        // An empty or null value falls back to 0. Any other text goes to Integer.parseInt, which
        // throws NumberFormatException if the text is not an integer.
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Integer.parseInt(value);
        }
    }

    @Override
    public int getMaxVolume(Device device) {
        String value = getVolumeRangeValue(device, "MaxValue");
        // Falls back to 100 when the renderer gives no maximum; non-integer text makes parseInt
        // throw.
        if (TextUtils.isEmpty(value)) {
            return 100;
        } else {
            return Integer.parseInt(value);
        }
    }

    @Override
    public boolean seek(Device device, String position) {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");

        if (service == null) {
            return false;
        }

        Action seekAction = service.getAction("Seek");

        if (seekAction == null) {
            return false;
        }
        // position is passed through unchanged as the Target, so the caller must format it as the
        // renderer expects, for example "00:01:30".
        seekAction.setArgumentValue("InstanceID", "0");
        seekAction.setArgumentValue("Unit", "REL_TIME");
        seekAction.setArgumentValue("Target", position);
        boolean success = seekAction.postControlAction(controlUrl);
        // Some renderers reject REL_TIME, so the same target is retried once as ABS_TIME. The
        // result of that second request decides the return value.
        if (!success) {
            seekAction.setArgumentValue("Unit", "ABS_TIME");
            seekAction.setArgumentValue("Target", position);
            success = seekAction.postControlAction(controlUrl);
        }
        return success;
    }

    @Override
    public HashMap<String, Long> getPositionInfo(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        SourceLog.e(TAG, " start get positionInfo " + (service == null));
        if (service == null) {
            return null;
        }
        Action getPositionInfoAction = service.getAction("GetPositionInfo");

        SourceLog.e(TAG, "action is null " + (getPositionInfoAction == null));
        if (getPositionInfoAction == null) {
            return null;
        }

        getPositionInfoAction.setArgumentValue("InstanceID", "0");

        // A failed request returns null rather than a map, so callers must tell "no answer" apart
        // from position 0.
        boolean isSuceed = getPositionInfoAction.postControlAction(controlUrl);

        SourceLog.e(TAG, "uis get successful " + isSuceed);

        if (isSuceed) {
            HashMap<String, Long> map = new HashMap<String, Long>();

            long positionMillis = 0;
            // All three output arguments are read as text from the same reply and converted only
            // where they are used.
            String absTime = getPositionInfoAction.getArgumentValue("AbsTime");
            String ralTime = getPositionInfoAction.getArgumentValue("RelTime");
            String trackDuration = getPositionInfoAction.getArgumentValue("TrackDuration");
            SourceLog.e(TAG, " position is  " + absTime + " relTime " + ralTime);
            // If AbsTime is unusable, RelTime is converted without any check, even when it is also
            // empty or the marker. The position is then whatever formatToMillis gives for that
            // text.
            if (TextUtils.isEmpty(absTime) || TextUtils.equals(absTime, NOT_IMPLEMENTED_MARKER)) {
                positionMillis = HapplayUtils.formatToMillis(ralTime);
                SourceLog.e(TAG, "use reltime " + positionMillis);
            } else {
                // Both times present: prefer AbsTime unless it is zero or equals the track duration
                if (!TextUtils.isEmpty(ralTime) && !TextUtils.equals(ralTime, NOT_IMPLEMENTED_MARKER)) {
                    long relMillis = HapplayUtils.formatToMillis(ralTime);
                    long absMillis = HapplayUtils.formatToMillis(absTime);
                    // AbsTime is skipped when it converts to zero or below, or when its text
                    // equals TrackDuration. In that case RelTime is taken only if it is positive,
                    // so positionMillis can stay 0.
                    if (absMillis <= 0 || TextUtils.equals(absTime, trackDuration)) {
                        if (relMillis > 0) {
                            positionMillis = relMillis;
                        }
                    } else {
                        positionMillis = absMillis;
                    }
                } else {
                    // RelTime is empty or NOT_IMPLEMENTED: AbsTime alone gives the position, or 0
                    positionMillis = Math.max(0, HapplayUtils.formatToMillis(absTime));
                }
            }
            SourceLog.e(TAG, "dlna call back time : position :   " + positionMillis + " TrackDuration:  " + trackDuration);

            // The pair is ordered so that position never exceeds duration. For example, position
            // 130000 with duration 120000 becomes position 120000 and duration 130000. If position
            // is already below duration, both values are kept as they are.
            long duration = HapplayUtils.formatToMillis(trackDuration);
            long postion = positionMillis > duration ? duration : positionMillis;
            duration = positionMillis > duration ? positionMillis : duration;
            map.put(POSITION_KEY, postion);
            map.put(DURATION_KEY, duration);
            return map;
        }
        return null;
    }

    @Override
    public String getMediaDuration(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null) {
            return null;
        }

        // Returns MediaDuration exactly as the renderer sends it, without the millisecond
        // conversion that getPositionInfo applies.
        Action actionn = service.getAction("GetMediaInfo");
        if (actionn == null) {
            return null;
        }

        actionn.setArgumentValue("InstanceID", "0");
        boolean suceffull = actionn.postControlAction(controlUrl);

        if (suceffull) {
            return actionn.getArgumentValue("MediaDuration");
        }
        return null;
    }

    @Override
    public boolean setMute(Device device, String mute) {
        Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null) {
            return false;
        }

        Action action = service.getAction("SetMute");

        if (action == null) {
            return false;
        }
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Channel", "Master");
        action.setArgumentValue("DesiredMute", mute);

        return action.postControlAction(controlUrl);
    }

    @Override
    public String getMute(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null) {
            return null;
        }
        Action action = service.getAction("GetMute");

        if (action == null) {
            return null;
        }

        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Channel", "Master");

        if (action.postControlAction(controlUrl)) {
            // Returns CurrentMute as raw text, in whatever boolean form the renderer uses.
            return action.getArgumentValue("CurrentMute");
        }
        return null;
    }

    @Override
    public boolean setVolume(Device device, int value) {
        // Sets the Master channel volume directly through RenderingControl.
        Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null) {
            return false;
        }
        Action action = service.getAction("SetVolume");

        if (action == null) {
            return false;
        }

        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Channel", "Master");
        // value is sent as given and is not clamped to the range from getMinVolume and
        // getMaxVolume.
        action.setArgumentValue("DesiredVolume", value);

        return action.postControlAction(controlUrl);
    }

    @Override
    public int getVolume(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:RenderingControl:1");

        if (service == null) {
            // -1 marks failure, so it stays distinct from a valid volume of 0.
            return -1;
        }

        Action action = service.getAction("GetVolume");

        if (action == null) {
            return -1;
        }
        action.setArgumentValue("InstanceID", "0");
        action.setArgumentValue("Channel", "Master");
        if (action.postControlAction(controlUrl)) {
            // Read from the same action's reply after a successful post; any failure before this
            // returns -1.
            return action.getArgumentIntegerValue("CurrentVolume");
        }

        return -1;
    }

    @Override
    public boolean stop(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");

        if (service == null) {
            return false;
        }
        Action stopAction = service.getAction("Stop");

        if (stopAction == null) {
            return false;
        }

        stopAction.setArgumentValue("InstanceID", 0);
        // The result is logged before it is returned, so stop attempts can be traced in the log.
        boolean success = stopAction.postControlAction(controlUrl);
        SourceLog.e(TAG, "===========>>>stop  " + success);
        return success;
    }

    @Override
    public boolean pause(Device device) {
        Service service = device.getService("urn:schemas-upnp-org:service:AVTransport:1");

        if (service == null) {
            return false;
        }

        // Pause keeps the current URI, so play(device) can resume it without calling playUrl
        // again.
        Action pauseAction = service.getAction("Pause");

        if (pauseAction == null) {
            return false;
        }

        pauseAction.setArgumentValue("InstanceID", 0);

        return pauseAction.postControlAction(controlUrl);
    }

    @Override
    public void addEventListener(EventListener l) {
        // Listeners are registered on DlnaManager.getInstance(), not on this controller;
        // removeEventListener undoes the same registration there.
        DlnaManager.getInstance().addEventListener(l);
    }

    @Override
    public void removeEventListener(EventListener l) {
        DlnaManager.getInstance().removeEventListener(l);
    }

    @Override
    public boolean subscribe(Device device) {
        // Subscription is handled entirely by DlnaManager; controlUrl takes no part in it.
        return DlnaManager.getInstance().subscribe(device);
    }

    @Override
    public void release() {
        // Releases DlnaManager.getInstance() and leaves this controller's controlUrl unchanged.
        DlnaManager.getInstance().release();
    }
}
