/*
 * Setters store values and return the builder for chaining; build() then writes one DIDL-Lite item
 * in a fixed order: title, creator, album art and class, then the res element with the URL, then
 * push URI, local address, start time and description. The mode field starts at zero, so a new
 * builder is in video mode until audio() or localMedia() is called. build() only reads the fields,
 * so it can be called again after changing them.
 */
package com.hpplay.sdk.source.protocol;

import com.hpplay.cybergarage.xml.XML;
import com.hpplay.sdk.source.common.utils.HapplayUtils;

/**
 * Builds the DIDL-Lite metadata sent with a pushed URL (CurrentURIMetaData). video(), audio() or
 * localMedia() picks the kind; unset values are left out. The URL is written as given for video and
 * audio (the caller has escaped it) and escaped here for local media.
 */
public class DidlBuilder {
    /**
     * Mode values; only AUDIO and LOCAL_MEDIA change the defaults in build(), and VIDEO is the
     * zero a new builder starts with.
     */
    private static final int VIDEO = 0;
    private static final int AUDIO = 1;
    private static final int LOCAL_MEDIA = 2;
    private String pushUri;
    private String localAddress;
    private String url;
    private String title;
    private String creator;
    private String albumArtUri;
    private String id;
    private String startTime;
    private String desc;
    private String upnpClass;
    private String protocolInfo;
    private String resolution;
    /**
     * Zero or negative size or duration leaves its res attribute out.
     */
    private long size;
    private long duration;
    private int mode;

    public DidlBuilder setPushUri(String pushUri) {
        this.pushUri = pushUri;
        return this;
    }

    public DidlBuilder setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    public DidlBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public DidlBuilder setSize(long size) {
        this.size = size;
        return this;
    }

    /** In milliseconds. */
    public DidlBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public DidlBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DidlBuilder setCreator(String creator) {
        this.creator = creator;
        return this;
    }

    public DidlBuilder setAlbumArtUri(String albumArtUri) {
        this.albumArtUri = albumArtUri;
        return this;
    }

    public DidlBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public DidlBuilder setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public DidlBuilder setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public DidlBuilder setUpnpClass(String upnpClass) {
        this.upnpClass = upnpClass;
        return this;
    }

    /** The attribute value with its own double quotes; empty leaves the attribute out. */
    public DidlBuilder setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
        return this;
    }

    public DidlBuilder setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public DidlBuilder localMedia() {
        mode = LOCAL_MEDIA;
        return this;
    }

    public DidlBuilder audio() {
        mode = AUDIO;
        return this;
    }

    public DidlBuilder video() {
        mode = VIDEO;
        return this;
    }

    /** The DIDL-Lite document, escaped once more as XML text when escape is true. */
    public String build(boolean escape) {
        // A set class is used as given (escaped by element()); otherwise audio becomes a
        // musicTrack, while video and local media both become a videoItem.
        String upnpClass = this.upnpClass != null ? this.upnpClass
                : mode == AUDIO ? "object.item.audioItem.musicTrack" : "object.item.videoItem";
        String protocolInfo = this.protocolInfo != null ? this.protocolInfo
                : mode == AUDIO ? "\"http-get:*:audio/*:*\"" : mode == LOCAL_MEDIA ? "\"http-get:*:*:*\"" : "";
        // A null id is written as "0"; parentID and restricted are fixed.
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
                .append("<item id=\"").append(id == null ? "0" : XML.escapeXMLChars(id))
                .append("\" parentID=\"-1\" restricted=\"1\">");
        element(didl, "dc:title", title);
        element(didl, "dc:creator", creator);
        element(didl, "upnp:albumArtURI", albumArtUri);
        element(didl, "upnp:class", upnpClass);
        didl.append("<res");
        // Empty only for video without a set value, or when the caller set "".
        if (!protocolInfo.isEmpty()) {
            didl.append(" protocolInfo=").append(protocolInfo);
        }
        if (size > 0) {
            didl.append(" size=\"").append(size).append('"');
        }
        if (duration > 0) {
            // Duration is passed in milliseconds and HapplayUtils.millisToFormat turns it into the
            // attribute's text.
            didl.append(" duration=\"").append(HapplayUtils.millisToFormat(duration)).append('"');
        }
        // Unlike protocolInfo, resolution is quoted and escaped here, so callers give the bare
        // value.
        if (resolution != null) {
            didl.append(" resolution=\"").append(XML.escapeXMLChars(resolution)).append('"');
        }
        // Only local media has its URL escaped here; for video and audio the caller's already
        // escaped URL goes in as it is.
        didl.append('>').append(mode == LOCAL_MEDIA ? XML.escapeXMLChars(url) : url).append("</res>");
        element(didl, "upnp:pushUri", pushUri);
        element(didl, "upnp:localAddress", localAddress);
        element(didl, "upnp:startTime", startTime);
        element(didl, "upnp:desc", desc);
        didl.append("</item></DIDL-Lite>");
        // With escape true the whole document is escaped again, so markup like "<item" becomes
        // text that can sit inside another XML element; values already escaped get a second
        // escape.
        return escape ? XML.escapeXMLChars(didl.toString()) : didl.toString();
    }

    /**
     * Writes nothing for a null or empty value, so unset text fields leave no empty element; the
     * value is escaped, the name is not.
     */
    private static void element(StringBuilder didl, String name, String value) {
        if (value != null && !value.isEmpty()) {
            didl.append('<').append(name).append('>').append(XML.escapeXMLChars(value))
                    .append("</").append(name).append('>');
        }
    }
}
