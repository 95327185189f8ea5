/*
 * Drives DLNA playback control of one renderer device on the looper this handler is built with.
 * Callers post MSG_* messages. handleMessage reads the current device once and dispatches to a
 * private step, which calls the MultiPointController and reports back through
 * PlayerListener.onEvent with a numeric event code and a result. Play builds DIDL-Lite metadata
 * for the media type before sending the URL, and keeps the player info so a later position poll
 * can issue the pending start-position seek. Duration polling stores the parsed seconds and
 * retries itself, bounded by a counter that only play resets. Device steps return early while no
 * device is set, so setDevice and setListener belong before the first message.
 */
package com.hpplay.sdk.source.player.multipoint;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.cybergarage.upnp.Device;
import com.hpplay.cybergarage.upnp.event.EventListener;
import com.hpplay.cybergarage.xml.XML;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.common.store.Session;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.log.HpplayLog;
import com.hpplay.sdk.source.protocol.DidlBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Random;

public class DlnaControlHandler extends Handler {
    /**
     * Message what codes accepted by handleMessage; they are separate from the event codes given
     * to PlayerListener.onEvent, except that setVolume reports under MSG_EVENT's value 12.
     */
    public static final int MSG_UPDATE_VOLUME = 1;
    public static final int MSG_PLAY = 2;
    public static final int MSG_PAUSE = 3;
    public static final int MSG_RESUME = 5;
    public static final int MSG_STOP = 6;
    public static final int MSG_SEEK = 7;
    public static final int MSG_GET_POSITION = 8;
    public static final int MSG_GET_DURATION = 9;
    public static final int MSG_SET_VOLUME = 10;
    public static final int MSG_GET_TRANSPORT_STATE = 11;
    public static final int MSG_EVENT = 12;
    private static final String TAG = "DLNAControlHandler";
    /**
     * Text a device returns for an unsupported duration query; updateDuration treats it like an
     * empty answer and retries.
     */
    private static final String NOT_IMPLEMENTED_STATUS = "NOT_IMPLEMENTED";
    private PlayerListener listener;
    private Device device;
    private DlnaController controller;
    /**
     * Media length in seconds from the last updateDuration; fastForwardOrBack caps its target at
     * this value.
     */
    private int duration;
    /**
     * Counts duration retries; play resets it to zero, so once three retries are used up, later
     * MSG_GET_DURATION messages try only once until the next play.
     */
    private int retryCount;
    /**
     * Passed to each DidlBuilder this class builds.
     */
    private String localAddress;
    /**
     * Info from the last MSG_PLAY; updatePosition may set it to null after scheduling the start
     * seek, after which getPlayType returns 0 and setStartPosition does nothing.
     */
    private LelinkPlayerInfo playerInfo;

    /**
     * The controller is created here, once per handler, with no fixed control URL, so each action
     * goes to its service's control URL. This constructor is the only place it is assigned.
     */
    public DlnaControlHandler(Context context, Looper looper) {
        super(looper);
        if (controller == null)
            controller = new MultiPointController(null);
    }

    public void setLocalAddress(String address) {
        this.localAddress = address;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void addEventListener(EventListener eventListener) {
        if (controller != null)
            controller.addEventListener(eventListener);
    }

    public void removeEventListener(EventListener eventListener) {
        if (controller != null)
            controller.removeEventListener(eventListener);
    }

    /**
     * Returns false only when no controller exists; otherwise the controller decides.
     */
    public boolean checkDevice(Device device) {
        if (controller != null) {
            return controller.checkDevice(device);
        }
        return false;
    }

    public void release() {
        if (controller != null)
            controller.release();
    }

    @Override
    public void handleMessage(Message msg) {
        // The device is read once, so every step of this message uses the same device even if
        // setDevice is called meanwhile.
        Device device = this.device;
        switch (msg.what) {
            case MSG_PLAY:
                play(device, (LelinkPlayerInfo) msg.obj);
                break;
            case MSG_STOP:
                stop(device);
                break;
            case MSG_PAUSE:
                pause(device);
                break;
            case MSG_RESUME:
                resume(device);
                break;
            case MSG_SEEK:
                seek(device, msg.arg1);
                break;
            case MSG_UPDATE_VOLUME:
                updateVolumeStatus(device);
                break;
            case MSG_GET_POSITION:
                HpplayLog.debug(TAG, "---- start get positionn ---");
                updatePosition(device);
                break;
            case MSG_GET_DURATION:
                updateDuration(device);
                break;
            // Code 155 has no named constant; it is forwarded to the listener as event 155 with no
            // payload.
            case 155:
                listener.onEvent(155, null);
                break;
            case MSG_EVENT:
                // The whole Message is passed on as listener event 14, so the receiver reads what,
                // arg1 and obj itself.
                if (listener != null)
                    listener.onEvent(14, msg);
                break;
            case MSG_SET_VOLUME:
                try {
                    // The volume comes as msg.obj in any form whose toString is a decimal integer,
                    // such as Integer 30 or the text "30"; a null obj or non-numeric text throws,
                    // is only logged, and no volume event is sent.
                    setVolume(device, Integer.valueOf(msg.obj.toString()));
                } catch (Exception e) {
                    HpplayLog.error(TAG, e);
                }
                break;
            case MSG_GET_TRANSPORT_STATE:
                getTransportState(device);
                break;
        }
        // Handler's own handleMessage does nothing, so this adds no behaviour.
        super.handleMessage(msg);
    }

    /**
     * Takes effect only while playerInfo is set, that is after MSG_PLAY and before updatePosition
     * drops it; updatePosition multiplies the value by 1000 for the seek, so it is in seconds.
     */
    public void setStartPosition(int startPosition) {
        if (playerInfo != null) {
            playerInfo.setStartPosition(startPosition);
        }
    }

    /**
     * Reports the current volume as event 8 and then the mute state as event 9, in that order.
     */
    private void updateVolumeStatus(Device dev) {
        updateVolume(dev);
        queryMute(dev);
    }

    private void queryMute(Device device) {
        if (device == null) {
            HpplayLog.warn(TAG, "getMute device is null");
            return;
        }
        // result may be null when the query fails; it is still sent as event 9, so the listener
        // sees failure as a null payload.
        String result = controller.getMute(device);
        if (result != null) {
            HpplayLog.debug(TAG, "get mute success");
        } else {
            HpplayLog.debug(TAG, "get mute failed...");
        }

        if (listener != null) {
            listener.onEvent(9, result);
        }
    }

    public int getPlayType() {
        return playerInfo != null ? playerInfo.getType() : 0;
    }

    /**
     * Returns -1 for a null device and 100 when the device reports zero or less; the listener gets
     * event 10 with whatever value is returned.
     */
    public int getMaxVolume(Device device) {
        int maxVolume = -1;
        if (device != null) {
            maxVolume = controller.getMaxVolume(device);
            if (maxVolume <= 0) {
                maxVolume = 100;
                HpplayLog.debug(TAG, "get Max Volumn Value failed..");
            }
        } else {
            HpplayLog.warn(TAG, "getMaxVolumn Device is null");
        }
        if (listener != null) {
            HpplayLog.info(TAG, "getMaxVolumn Device vloume " + maxVolume);
            listener.onEvent(10, maxVolume);
        }
        return maxVolume;
    }

    /**
     * Stores playerInfo and resets retryCount before the null-device check, so even a play with no
     * device updates both. With a null device or an empty URL it returns false and sends no event.
     */
    private synchronized boolean play(Device device, LelinkPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
        retryCount = 0;
        if (device == null) {
            HpplayLog.warn(TAG, "play device is null");
            return false;
        }
        boolean isSucess = false;
        if (playerInfo != null && !TextUtils.isEmpty(playerInfo.getUrl())) {
            // One trailing '&' is cut and written back into playerInfo, so both the controller
            // call and the DIDL use the shorter URL; e.g. "a=1&b=2&" becomes "a=1&b=2".
            if (playerInfo.getUrl().endsWith("&")) {
                playerInfo.setUrl(playerInfo.getUrl().substring(0, playerInfo.getUrl().length() - 1));
            }
            // didl stays "0" for any type other than 101, 102 and 103, and that text is sent as
            // the metadata.
            String didl = "0";
            String name = "DLNA-Video";
            // Default item id is a random number from 10000 to 19999; with a media asset it
            // becomes the asset id, or the decoded name when the id is empty, e.g. name
            // "My%20Clip" with no id gives id "My Clip".
            String id = String.valueOf(new Random().nextInt(10000) + 10000);
            boolean haveMatchMetaData;
            if (playerInfo.getMediaAsset() != null) {
                haveMatchMetaData = true;
                if (!TextUtils.isEmpty(playerInfo.getMediaAsset().getName())) {
                    name = URLDecoder.decode(playerInfo.getMediaAsset().getName());
                }
                if (!TextUtils.isEmpty(playerInfo.getMediaAsset().getId())) {
                    id = playerInfo.getMediaAsset().getId();
                } else {
                    id = name;
                }
            } else {
                haveMatchMetaData = false;
            }
            String videoUrl = playerInfo.getUrl().trim();
            if (playerInfo.getType() == 102) {
                didl = buildDidlXml(id, name, videoUrl, haveMatchMetaData, playerInfo, 1);
            } else if (playerInfo.getType() == 103) {
                int size = 0;
                try {
                    // A file path is used only when no content URI is set; otherwise the size is
                    // the URI stream's available() count. Any exception leaves size at 0.
                    if (  ! TextUtils.isEmpty(playerInfo.getLocalPath()) && playerInfo.getLoaclUri()==null){
                        size = (int) new File(playerInfo.getLocalPath()).length();
                    }else if (playerInfo.getLoaclUri()!=null){
                        // try-with-resources closes the stream even when available() throws.
                        try (InputStream in = HapplayUtils.getApplication().getContentResolver().openInputStream(playerInfo.getLoaclUri())) {
                            size = in.available();
                        }
                    }
                } catch (Exception e) {
                    HpplayLog.error(TAG, e);
                }
                didl = new DidlBuilder()
                        .setPushUri(Session.getInstance().getPushUri())
                        .setLocalAddress(localAddress)
                        .setUrl(videoUrl)
                        .setSize(size)
                        .localMedia()
                        .build(false);
            } else if (playerInfo.getType() == 101) {
                // Defaults stay in place for each asset field that is empty; size and duration
                // come from the asset only when one exists.
                String title = "DLNA-Audio";
                String creator = "unkown";
                String albumArtUri = "";
                if (playerInfo.getMediaAsset() != null) {
                    if (!TextUtils.isEmpty(playerInfo.getMediaAsset().getName()))
                        title = URLDecoder.decode(playerInfo.getMediaAsset().getName());
                    if (!TextUtils.isEmpty(playerInfo.getMediaAsset().getActor()))
                        creator = URLDecoder.decode(playerInfo.getMediaAsset().getActor());
                    if (!TextUtils.isEmpty(playerInfo.getMediaAsset().getAlbumArtURI()))
                        albumArtUri = playerInfo.getMediaAsset().getAlbumArtURI();
                }
                didl = new DidlBuilder()
                        .setPushUri(Session.getInstance().getPushUri())
                        .setTitle(title)
                        .setCreator(creator)
                        .setAlbumArtUri(albumArtUri)
                        .setLocalAddress(localAddress)
                        .setSize(haveMatchMetaData ? playerInfo.getMediaAsset().getSize() : 0)
                        .setDuration(haveMatchMetaData ? playerInfo.getMediaAsset().getDuration() : 0)
                        .setUrl(XML.escapeXMLChars(videoUrl))
                        .audio()
                        .build(false);
            }
            // The transport URI sent is playerInfo's URL without trimming, while the DIDL carries
            // the trimmed copy.
            isSucess = controller.play(device, playerInfo.getUrl(), didl);
            if (isSucess) {
                HpplayLog.debug(TAG, "play success");
            } else {
                HpplayLog.debug(TAG, "play failed 1");
                String retryDidl = "";
                // Only video (102) is retried, with DIDL variants 2 to 5 in order, stopping at the
                // first success; each of those builds sleeps 500 ms, so a device that rejects all
                // five holds this looper for about two seconds plus the requests.
                if (playerInfo.getType() == 102) {
                    // 尝试不同的DLNA发布模式进行播放
                    retryDidl = buildDidlXml(id, name, videoUrl, haveMatchMetaData, playerInfo, 2);
                    isSucess = controller.play(device, playerInfo.getUrl(), retryDidl);
                    if (!isSucess) {
                        HpplayLog.debug(TAG, "play failed 2");
                        retryDidl = buildDidlXml(id, name, videoUrl, haveMatchMetaData, playerInfo, 3);
                        isSucess = controller.play(device, playerInfo.getUrl(), retryDidl);
                        if (!isSucess) {
                            HpplayLog.debug(TAG, "play failed 3");
                            retryDidl = buildDidlXml(id, name, videoUrl, haveMatchMetaData, playerInfo, 4);
                            isSucess = controller.play(device, playerInfo.getUrl(), retryDidl);
                            if (!isSucess) {
                                HpplayLog.debug(TAG, "play failed 4");
                                retryDidl = buildDidlXml(id, name, videoUrl, haveMatchMetaData, playerInfo, 5);
                                isSucess = controller.play(device, playerInfo.getUrl(), retryDidl);
                            }
                        }
                    }
                }
                HpplayLog.debug(TAG, "play agin " + isSucess);
            }
            if (listener != null) {
                // Local media (103) reports as event 13 and every other type as event 1, each with
                // the final success flag.
                if (playerInfo.getType() != 103)
                    listener.onEvent(1, isSucess);
                else if (playerInfo.getType() == 103) {
                    listener.onEvent(13, isSucess);
                }
            }
            return isSucess;
        }
        return false;
    }

    /**
     * times selects the variant: 1 and 2 use videoItem with a short and a full mp4 protocolInfo, 3
     * uses videoItem with empty protocolInfo, 4 the movie class with empty protocolInfo, and 5 or
     * any value below 1 or above 5 the movie class with the full protocolInfo.
     */
    private String buildDidlXml(String id, String name, String videoUrl, boolean hasMatchedInfo,
                                LelinkPlayerInfo playerInfo, int times) {
        try {
            // Calls with times above 1 wait 500 ms on the calling thread first; an interrupt ends
            // the wait early and is only logged.
            if (times > 1)
                Thread.sleep(500);
        } catch (InterruptedException e) {
            HpplayLog.error(TAG, e);
        }
        String upnpClass = "object.item.videoItem.movie";
        String protocolInfo = "";
        if (times == 1) {
            upnpClass = "object.item.videoItem";
            protocolInfo = "\"http-get:*:video/mp4:*;DLNA.ORG_OP=01;\"";
        } else if (times == 2) {
            upnpClass = "object.item.videoItem";
            protocolInfo = "\"http-get:*:video/mp4:DLNA.ORG_PN=MPEG4_P2_SP_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000\"";
        } else if (times == 3) {
            upnpClass = "object.item.videoItem";
        } else if (times != 4) {
            protocolInfo = "\"http-get:*:video/mp4:DLNA.ORG_PN=MPEG4_P2_SP_AAC;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000\"";
        }
        // Start time and desc are the same fixed text in every variant.
        String startTime = "1";
        String desc = "0";
        String videoDidl = new DidlBuilder()
                .setPushUri(Session.getInstance().getPushUri())
                .setId(id)
                .setTitle(name)
                .setLocalAddress(localAddress)
                .setStartTime(startTime)
                .setDesc(desc)
                .setUpnpClass(upnpClass)
                .setProtocolInfo(protocolInfo)
                .setSize(hasMatchedInfo ? playerInfo.getMediaAsset().getSize() : 0)
                .setDuration(hasMatchedInfo ? playerInfo.getMediaAsset().getDuration() : 0)
                .setResolution(hasMatchedInfo ? playerInfo.getMediaAsset().getResolution() : null)
                .setUrl(XML.escapeXMLChars(videoUrl))
                .video()
                .build(false);
        HpplayLog.debug(TAG, "=========> " + videoDidl);
        return videoDidl;
    }

    private synchronized boolean pause(Device device) {
        if (device == null) {
            HpplayLog.warn(TAG, "pause device is null");
            return false;
        }
        // Success flag goes to the listener as event 2.
        boolean isSuccess = controller.pause(device);
        HpplayLog.debug(TAG, "pause isSucess-->" + isSuccess);
        if (listener != null)
            listener.onEvent(2, isSuccess);
        return isSuccess;
    }

    private synchronized boolean resume(Device device) {
        if (device == null) {
            HpplayLog.warn(TAG, "resume device is null");
            return false;
        }
        // Success flag goes to the listener as event 3.
        boolean isSuccess = controller.resume(device);
        if (listener != null)
            listener.onEvent(3, isSuccess);
        return isSuccess;
    }

    private synchronized boolean stop(Device device) {
        if (device == null) {
            HpplayLog.warn(TAG, "stop device is null");
            return false;
        }
        // Success flag goes to the listener as event 4.
        boolean isSuccess = controller.stop(device);
        if (listener != null)
            listener.onEvent(4, isSuccess);
        return isSuccess;
    }

    /**
     * Public and not synchronized, unlike the message steps. Event 8 carries the raw volume even
     * when it is -1, which this method treats as a failed read.
     */
    public boolean updateVolume(Device device) {
        if (device == null) {
            HpplayLog.warn(TAG, "updateVoice device is null");
            return false;
        }
        int currentVoice = controller.getVolume(device);
        HpplayLog.debug(TAG, "currentVoice-->" + currentVoice);
        if (listener != null)
            listener.onEvent(8, currentVoice);
        if (currentVoice == -1) {
            HpplayLog.debug(TAG, "get current voice failed");
            return false;
        }
        HpplayLog.debug(TAG, "get current voice success");
        return true;
    }

    /**
     * Sends the position map as event 6. A pending start position turns into a MSG_SEEK in
     * milliseconds, e.g. a start of 30 queues arg1 30000.
     */
    private synchronized void updatePosition(Device device) {
        if (device == null) {
            HpplayLog.debug(TAG, "getPositionInfo device is null");
            return;
        }
        try {
            HashMap<String, Long> positionInfo = controller.getPositionInfo(device);
            if (listener != null && positionInfo != null) {
                HpplayLog.debug(TAG, "Get position info and the value is " + positionInfo.size());
                // The seek waits for a positive duration in the map, so a poll before the media
                // has loaded keeps the start position; once queued, playerInfo is dropped so the
                // seek is sent only once.
                if (playerInfo != null && playerInfo.getStartPosition() > 0) {
                    long duration = positionInfo.get("duration");
                    if (duration > 0) {
                        Message seekMessage = Message.obtain();
                        seekMessage.what = DlnaControlHandler.MSG_SEEK;
                        seekMessage.arg1 = playerInfo.getStartPosition() * 1000;
                        // sendMessage queues the seek on this same looper, so it runs only after
                        // this poll returns.
                        sendMessage(seekMessage);
                        HpplayLog.debug(TAG, "start seek to startPosition : " + playerInfo.getStartPosition());
                        playerInfo = null;
                    }
                }
                listener.onEvent(6, positionInfo);
            } else if (positionInfo == null && playerInfo != null && playerInfo.getStartPosition() > 0) {
                HpplayLog.debug(TAG, "-- send seek to startPosition msg --");
                Message seekMessage = Message.obtain();
                seekMessage.what = DlnaControlHandler.MSG_SEEK;
                seekMessage.arg1 = playerInfo.getStartPosition() * 1000;
                playerInfo.setStartPosition(0);
                sendMessage(seekMessage);
            } else {
                HpplayLog.debug(TAG, "start seek to startPosition : " + (positionInfo == null) + "  " + (listener == null));
            }
        } catch (Exception e) {
            HpplayLog.error(TAG, e);
        }
    }

    /**
     * Stores the parsed seconds in duration. An empty, NOT_IMPLEMENTED or non-positive result
     * retries at once by recursion, up to three times per play. Each nested call sends its own
     * event 7, innermost first, so one failing message can notify up to four times, each time with
     * the latest parsed value.
     */
    private synchronized void updateDuration(Device device) {
        if (device == null) {
            HpplayLog.warn(TAG, "getMediaDuration device is null");
            return;
        }
        String durationInfo = controller.getMediaDuration(device);
        duration = parseDuration(durationInfo);
        HpplayLog.debug(TAG, "Get media duration and the value is " + duration);
        if (TextUtils.isEmpty(durationInfo) || NOT_IMPLEMENTED_STATUS.equals(durationInfo) || duration <= 0) {
            try {
                HpplayLog.warn(TAG, "Get media duration failed, retry later." + "Duration:" + durationInfo + "intLength:" + duration);
                if (retryCount < 3) {
                    retryCount++;
                    updateDuration(device);
                }
            } catch (Exception e) {
                HpplayLog.error(TAG, e);
            }
        }
        if (listener != null)
            listener.onEvent(7, duration);
    }

    private synchronized void setVolume(Device device, int currentVolume) {
        if (device == null) {
            HpplayLog.warn(TAG, "setVoice device is null");
            return;
        }
        boolean isSuccess = controller.setVolume(device, currentVolume);
        if (listener != null) {
            // Reports under code 12 with the requested volume on success and -1 on failure, e.g.
            // setting 30 sends 30 or -1.
            listener.onEvent(MSG_EVENT, !isSuccess ? -1 : currentVolume);
        }
    }

    /**
     * Accepts H:M:S or M:S with integer parts and returns seconds, e.g. "01:02:03" gives 3723 and
     * "02:30" gives 150; null, empty or any other count of parts gives 0. A part that fails to
     * parse stops the sum where it is, so "01:xx:03" returns 3600 and "00:00:05.000" returns 0.
     */
    public static int parseDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        String[] timer = duration.split(":");
        int totalSeconds = 0;
        try {
            if (timer.length == 3) {
                totalSeconds = Integer.parseInt(timer[0]) * 60 * 60;
                totalSeconds += Integer.parseInt(timer[1]) * 60;
                totalSeconds += Integer.parseInt(timer[2]);
            } else if (timer.length == 2) {
                totalSeconds = Integer.parseInt(timer[0]) * 60;
                totalSeconds += Integer.parseInt(timer[1]);
            }
        } catch (NumberFormatException e) {
            HpplayLog.error(TAG, e);
        }
        return totalSeconds;

    }

    /**
     * Pads 0 to 9 to two digits (7 gives "07"), returns 10 to 60 unchanged, and gives "00" for
     * negatives or values above 60.
     */
    public static String formatUnit(int i) {
        HpplayLog.debug(TAG, "unitFormat");
        String retStr = "00";
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else if (i >= 10 && i <= 60) {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Returns "" for a null device, otherwise the controller's state text, which also goes to the
     * listener as event 11.
     */
    private synchronized String getTransportState(Device device) {
        if (device == null) {
            HpplayLog.warn(TAG, "getTransportState device is null");
            return "";
        }
        String tranportInfo = controller.getTransportState(device);
        HpplayLog.debug(TAG, "Get transportState :" + tranportInfo);
        if (listener != null) {
            listener.onEvent(11, tranportInfo);
        }
        return tranportInfo;
    }

    /**
     * Works out a target ten seconds after or before the given position, kept between 0 and the
     * stored duration; e.g. "01:55" forward with duration 120 gives 125, capped to 120.
     */
    private synchronized void fastForwardOrBack(Device device, String currentPosition,
                                                boolean fastForward) {
        HpplayLog.debug(TAG, "fastGoOrBack");
        int tempTime = 0;
        if (fastForward) {
            tempTime = parseDuration(currentPosition);
            tempTime += 10;
            if (tempTime > duration) {
                tempTime = duration;
            }
        } else {
            tempTime = parseDuration(currentPosition);
            tempTime -= 10;
            if (tempTime < 0) {
                tempTime = 0;
            }
        }
    }

    /**
     * position is in milliseconds, from msg.arg1 or the start seek that updatePosition queues;
     * HapplayUtils.millisToFormat turns it into the text sent to the device, and the result goes
     * to the listener as event 5.
     */
    private synchronized void seek(Device device, long position) {
        if (device == null) {
            HpplayLog.warn(TAG, "seek device is null");
            return;
        }
        String target = HapplayUtils.millisToFormat(position);
        HpplayLog.debug("seek", "seek target p " + target);
        boolean isSuccess = controller.seek(device, target);
        if (isSuccess) {
            HpplayLog.debug(TAG, "seek success");
        } else {
            HpplayLog.debug(TAG, "seek failed..");
        }
        if (listener != null) {
            listener.onEvent(5, isSuccess);
        }
    }
}
