package com.hpplay.sdk.source.browse.nfc;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.Map;

/**
 * Turns a receiver's code (its QR link, or the link NfcHelper builds from a tag) into the
 * receiver's service info: ip, remotePort and deviceName.
 */
public class ServiceInfoParser {

    /** Null when the code names no ip or no numeric port. */
    public static LelinkServiceInfo parse(String code) {
        Map<String, String> params;
        try {
            // A malformed code makes UrlParser throw ArrayIndexOutOfBoundsException, which is read
            // as no receiver.
            params = UrlParser.parseUrl(code).params;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        if (params == null || params.get("ip") == null || params.get("remotePort") == null) {
            return null;
        }
        LelinkServiceInfo info = new LelinkServiceInfo();
        try {
            // A port such as "52244" is accepted, while a non-numeric one such as "abc" gives
            // null. A missing deviceName leaves the name null.
            info.setPort(Integer.parseInt(params.get("remotePort")));
        } catch (NumberFormatException e) {
            return null;
        }
        info.setIp(params.get("ip"));
        info.setName(params.get("deviceName"));
        // the code is the receiver's own, and names its Lelink port
        info.setTypes("Lelink");
        return info;
    }
}
