/*
 * Holds the mainland endpoints as static strings. Seven roots (sGLSBRoot, sReportRoot,
 * sADEngineUrl, sDeviceMgrUrl, sShortLink, sConferenceRoot, sPinRoot) feed updateDynamicUrls,
 * which appends fixed paths to them. Java concatenation turns a root that is still null into the
 * text "null", so the roots must be set before that call. sLogReportUrl, sImServer,
 * sLogReportQueryUrl and sImDNSUrl are not derived here.
 */
package com.hpplay.sdk.source.common.cloud;

/**
 * The cloud's endpoints for mainland China. The roots are written through CloudAPIManager (from the
 * setting read at the SDK's init); updateDynamicUrls builds every other endpoint from them.
 */
public class CloudAPI {
    /**
     * Derived by updateDynamicUrls; assigning it by hand is undone by the next call.
     */
    public static String VERIFY_URL;
    public static String sFetchCreative;
    public static String sGLSBRoot;
    public static String sLogReportUrl;
    public static String sImServer;
    public static String sReportRoot;
    public static String sLogReportQueryUrl;
    public static String sImDNSUrl;
    public static String sADEngineUrl;
    public static String sDeviceMgrUrl;
    public static String sPinRoot;
    public static String sShortLink;
    public static String sReportLogIn;
    public static String sReportLogOut;
    public static String sReportConn;
    public static String sReportPush;
    public static String sReportMirror;
    public static String sReportRelation;
    public static String sReportAd;
    public static String sReportUserBehavior;
    public static String sReportConnLive;
    public static String sReportError;
    public static String s3rdPartyReport;
    public static String sPassthroughPushUrl;
    public static String sGetTVListStatus;
    public static String sConferenceRoot;
    public static String sParseQrInfoUrl;
    public static String sCreateShortUrl;
    public static String sConferenceCodeAuth;
    public static String sConferenceLikeEqAuth;
    public static String sConferenceVisitorAuth;
    public static String sConferenceSetGuestMode;
    public static String sPinCodeCreateUrl;
    public static String sMultiMirrorPinUrl;
    public static String sPinUrl;
    public static String sPushMirror;

    /**
     * The index is appended with no separator: index 2 gives sGLSBRoot + "/auth/backup2".
     */
    public static String getBackupAuth(int index) {
        return sGLSBRoot + "/auth/backup" + index;
    }

    /**
     * The derived fields are copied at call time, so after any root changes this must run again or
     * they keep the old root.
     */
    public static void updateDynamicUrls() {
        VERIFY_URL = sGLSBRoot + "/auth/verify";
        sFetchCreative = sADEngineUrl + "/creative";
        sReportLogIn = sReportRoot + "/report/login";
        sReportLogOut = sReportRoot + "/report/logout";
        sReportConn = sReportRoot + "/report/conn";
        sReportPush = sReportRoot + "/report/push";
        sReportMirror = sReportRoot + "/report/mirror";
        sReportRelation = sReportRoot + "/report/relation";
        sReportAd = sReportRoot + "/report/ad";
        sReportUserBehavior = sReportRoot + "/report/behavior";
        sReportConnLive = sReportRoot + "/report/live";
        sReportError = sReportRoot + "/report/error";
        s3rdPartyReport = sReportRoot + "/report/thirdparty";
        sPassthroughPushUrl = sDeviceMgrUrl + "/passthrough";
        sGetTVListStatus = sDeviceMgrUrl + "/tv/status";
        sParseQrInfoUrl = sShortLink + "/qr/parse";
        sCreateShortUrl = sShortLink + "/short/create";
        sConferenceCodeAuth = sConferenceRoot + "/conference/code";
        sConferenceLikeEqAuth = sConferenceRoot + "/conference/like";
        sConferenceVisitorAuth = sConferenceRoot + "/conference/visitor";
        sConferenceSetGuestMode = sConferenceRoot + "/conference/guest";
        sPinCodeCreateUrl = sPinRoot + "/pin/create";
        sMultiMirrorPinUrl = sPinRoot + "/pin/multi";
        sPinUrl = sPinRoot + "/pin";
        sPushMirror = sPinRoot + "/mirror/push";
    }

    /**
     * The id and time are inserted as given, so they must already be valid in a query string; id
     * "abc" and time "12" give sShortLink + "/qr?id=abc&time=12".
     */
    public static String getQrCodeHttpServerUrl(String id, String time) {
        return sShortLink + "/qr?id=" + id + "&time=" + time;
    }
}
