/*
 * Routes each cloud endpoint lookup and update to one of two static holders: CloudAPI or
 * OverseasCloudAPI. Every getter and setter asks isOverseas() on each call and then reads or
 * writes the same-named static field in the chosen class, so the two classes keep separate values.
 * Setters (update...) replace a field outright, and getters return whatever is stored at call
 * time. updateDynamicUrls, getBackupAuth and getQrCodeHttpServerUrl hand off to methods of the
 * chosen class instead of touching fields directly.
 */
package com.hpplay.sdk.source.common.cloud;

import com.hpplay.sdk.source.log.SdkLog;

/**
 * All members are static. Apart from the log tag and two int constants, the class holds nothing
 * itself; all endpoint state lives in the two API classes.
 */
public class CloudAPIManager {
    private static final String TAG = "CloudAPIManager";
    /**
     * Public int constants with values 1 and 2. Callers can pass them as the index for
     * getBackupAuth.
     */
    public static final int FLAG_AUTH_BACKUP_1 = 1;
    public static final int FLAG_AUTH_BACKUP_2 = 2;

    /**
     * Returns the stored field as it is, with no copy and no default. If nothing has assigned it,
     * the caller gets whatever the API class initialised it to.
     */
    public static String getFetchCreative() {
        if (isOverseas()) {
            return OverseasCloudAPI.sFetchCreative;
        }
        return CloudAPI.sFetchCreative;
    }

    /**
     * Assigns the argument without checks, so null or an empty string is stored as is and returned
     * by getGLSBRoot afterwards.
     */
    public static void updateGLSBRoot(String sGLSBRoot) {
        if (isOverseas()) {
            OverseasCloudAPI.sGLSBRoot = sGLSBRoot;
        } else {
            CloudAPI.sGLSBRoot = sGLSBRoot;
        }
    }

    /**
     * Reads the same class that updateGLSBRoot wrote, because both ask isOverseas(). For example,
     * updateGLSBRoot("r") followed by getGLSBRoot() returns "r".
     */
    public static String getGLSBRoot() {
        if (isOverseas()) {
            return OverseasCloudAPI.sGLSBRoot;
        }
        return CloudAPI.sGLSBRoot;
    }

    public static String getLogReportUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sLogReportUrl;
        }
        return CloudAPI.sLogReportUrl;
    }

    /**
     * The IM server and getImServer form a set/get pair on one field, like GLSBRoot and the log
     * report URLs.
     */
    public static void updateImServer(String sImServer) {
        if (isOverseas()) {
            OverseasCloudAPI.sImServer = sImServer;
        } else {
            CloudAPI.sImServer = sImServer;
        }
    }

    public static String getImServer() {
        if (isOverseas()) {
            return OverseasCloudAPI.sImServer;
        }
        return CloudAPI.sImServer;
    }

    /**
     * On the overseas branch this logs through SdkLog.e on every call before returning. VERIFY_URL
     * is a field the update methods here never write.
     */
    public static String getVerifyUrl() {
        if (isOverseas()) {
            SdkLog.e(TAG, "getVerifyUrl: isOverseas");
            return OverseasCloudAPI.VERIFY_URL;
        }
        return CloudAPI.VERIFY_URL;
    }

    /**
     * Forwards index unchanged with no range check here; what each value selects, and what happens
     * outside 1 and 2, is decided by the API class's getBackupAuth.
     */
    public static String getBackupAuth(int index) {
        if (isOverseas()) {
            return OverseasCloudAPI.getBackupAuth(index);
        }
        return CloudAPI.getBackupAuth(index);
    }

    /**
     * This class offers no getter for sReportRoot. The value is only written here.
     */
    public static void updateReportRoot(String sReportRoot) {
        if (isOverseas()) {
            OverseasCloudAPI.sReportRoot = sReportRoot;
        } else {
            CloudAPI.sReportRoot = sReportRoot;
        }
    }

    public static void updateLogReportUrl(String sLogReportUrl) {
        if (isOverseas()) {
            OverseasCloudAPI.sLogReportUrl = sLogReportUrl;
        } else {
            CloudAPI.sLogReportUrl = sLogReportUrl;
        }
    }

    public static void updateLogReportQueryUrl(String sLogReportQueryUrl) {
        if (isOverseas()) {
            OverseasCloudAPI.sLogReportQueryUrl = sLogReportQueryUrl;
        } else {
            CloudAPI.sLogReportQueryUrl = sLogReportQueryUrl;
        }
    }

    public static String getLogReportQueryUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sLogReportQueryUrl;
        }
        return CloudAPI.sLogReportQueryUrl;
    }

    /**
     * updateImDNSUrl and getImDNSUrl act on one field, so a value written here is what getImDNSUrl
     * returns next.
     */
    public static void updateImDNSUrl(String sImDNSUrl) {
        if (isOverseas()) {
            OverseasCloudAPI.sImDNSUrl = sImDNSUrl;
        } else {
            CloudAPI.sImDNSUrl = sImDNSUrl;
        }
    }
    public static String getImDNSUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sImDNSUrl;
        }
        return CloudAPI.sImDNSUrl;
    }

    /**
     * Like the report root, the AD engine, device manager, pin root and short link setters have no
     * matching getters in this class.
     */
    public static void updateADEngineUrl(String sADEngineUrl) {
        if (isOverseas()) {
            OverseasCloudAPI.sADEngineUrl = sADEngineUrl;
        } else {
            CloudAPI.sADEngineUrl = sADEngineUrl;
        }
    }

    public static void updateDeviceMgrUrl(String sDeviceMgrUrl) {
        if (isOverseas()) {
            OverseasCloudAPI.sDeviceMgrUrl = sDeviceMgrUrl;
        } else {
            CloudAPI.sDeviceMgrUrl = sDeviceMgrUrl;
        }
    }

    public static void updatePinRoot(String sPinRoot) {
        if (isOverseas()) {
            OverseasCloudAPI.sPinRoot = sPinRoot;
        } else {
            CloudAPI.sPinRoot = sPinRoot;
        }
    }

    public static void updateShortLink(String sShortLink) {
        if (isOverseas()) {
            OverseasCloudAPI.sShortLink = sShortLink;
        } else {
            CloudAPI.sShortLink = sShortLink;
        }
    }

    /**
     * Calls only the selected class's updateDynamicUrls. The other class's fields stay as they
     * were, and which fields get recomputed is decided inside that method.
     */
    public static void updateDynamicUrls() {
        if (isOverseas()) {
            OverseasCloudAPI.updateDynamicUrls();
        } else {
            CloudAPI.updateDynamicUrls();
        }
    }

    /**
     * The report getters from here to get3rdPartyReport only read. No method in this class assigns
     * these fields, so their values come from the API class itself.
     */
    public static String getReportLogIn() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportLogIn;
        }
        return CloudAPI.sReportLogIn;
    }

    public static  String getReportLogOut() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportLogOut;
        }
        return CloudAPI.sReportLogOut;
    }

    public static String getReportConn() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportConn;
        }
        return CloudAPI.sReportConn;
    }

    public static String getReportPush() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportPush;
        }
        return CloudAPI.sReportPush;
    }

    public static String getReportMirror() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportMirror;
        }
        return CloudAPI.sReportMirror;
    }

    public static String getReportRelation() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportRelation;
        }
        return CloudAPI.sReportRelation;
    }

    public static String getReportAd() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportAd;
        }
        return CloudAPI.sReportAd;
    }

    public static String getReportUserBehavior() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportUserBehavior;
        }
        return CloudAPI.sReportUserBehavior;
    }

    public static String getReportConnLive() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportConnLive;
        }
        return CloudAPI.sReportConnLive;
    }

    public static String getReportError() {
        if (isOverseas()) {
            return OverseasCloudAPI.sReportError;
        }
        return CloudAPI.sReportError;
    }

    /**
     * Same pattern: this returns the selected class's s3rdPartyReport as stored.
     */
    public static String get3rdPartyReport() {
        if (isOverseas()) {
            return OverseasCloudAPI.s3rdPartyReport;
        }
        return CloudAPI.s3rdPartyReport;
    }

    public static String getPassthroughPushUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sPassthroughPushUrl;
        }
        return CloudAPI.sPassthroughPushUrl;
    }

    public static String getGetTVListStatus() {
        if (isOverseas()) {
            return OverseasCloudAPI.sGetTVListStatus;
        }
        return CloudAPI.sGetTVListStatus;
    }

    /**
     * Writes the conference root only. The conference auth getters below read separate fields
     * (sConferenceCodeAuth and others), which this method does not change.
     */
    public static void updateConferenceRoot(String sConferenceRoot) {
        if (isOverseas()) {
            OverseasCloudAPI.sConferenceRoot = sConferenceRoot;
        } else {
            CloudAPI.sConferenceRoot = sConferenceRoot;
        }
    }

    public static String getParseQrInfoUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sParseQrInfoUrl;
        }
        return CloudAPI.sParseQrInfoUrl;
    }

    public static String getDownSourceUrl() {
        if (isOverseas()) {
        }
        return "http://downloads.example/release/out/weixin.html";
    }

    public static String getCreateShortUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sCreateShortUrl;
        }
        return CloudAPI.sCreateShortUrl;
    }

    public static String getConferenceCodeAuth() {
        if (isOverseas()) {
            return OverseasCloudAPI.sConferenceCodeAuth;
        }
        return CloudAPI.sConferenceCodeAuth;
    }

    public static String getConferenceLikeEqAuth() {
        if (isOverseas()) {
            return OverseasCloudAPI.sConferenceLikeEqAuth;
        }
        return CloudAPI.sConferenceLikeEqAuth;
    }

    public static String getConferenceVisitorAuth() {
        if (isOverseas()) {
            return OverseasCloudAPI.sConferenceVisitorAuth;
        }
        return CloudAPI.sConferenceVisitorAuth;
    }

    public static String getConferenceSetGuestMode() {
        if (isOverseas()) {
            return OverseasCloudAPI.sConferenceSetGuestMode;
        }
        return CloudAPI.sConferenceSetGuestMode;
    }

    /**
     * The pin code, multi-mirror pin and pin URL getters read fields that this class never sets;
     * updatePinRoot writes a different field.
     */
    public static String getPinCodeCreateUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sPinCodeCreateUrl;
        }
        return CloudAPI.sPinCodeCreateUrl;
    }

    public static String getMultiMirrorPinUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sMultiMirrorPinUrl;
        }
        return CloudAPI.sMultiMirrorPinUrl;
    }

    public static String getPinUrl() {
        if (isOverseas()) {
            return OverseasCloudAPI.sPinUrl;
        }
        return CloudAPI.sPinUrl;
    }

    public static String getPushMirror() {
        if (isOverseas()) {
            return OverseasCloudAPI.sPushMirror;
        }
        return CloudAPI.sPushMirror;
    }


    /**
     * Passes id and time straight to the chosen class's builder, with no null or format checks
     * here.
     */
    public static String getQrCodeHttpServerUrl(String id, String time) {
        if (isOverseas()) {
            return OverseasCloudAPI.getQrCodeHttpServerUrl(id, time);
        }
        return CloudAPI.getQrCodeHttpServerUrl(id, time);
    }

    // Always routes to the overseas endpoints.
    private static boolean isOverseas() {
        // Called anew by every method, so each call picks its target class again. Because the
        // result does not change between calls, a value written by an update method is read back
        // by its matching getter.
        return true;
    }
}
