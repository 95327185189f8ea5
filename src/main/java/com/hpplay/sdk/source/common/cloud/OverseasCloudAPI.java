package com.hpplay.sdk.source.common.cloud;

public class OverseasCloudAPI {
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

    public static String getBackupAuth(int index) {
        return null;
    }

    public static void updateDynamicUrls() {
    }

    public static String getQrCodeHttpServerUrl(String id, String time) {
        return null;
    }
}
