/*
 * Returns localized text for a key from a lazily created singleton. The first lookup picks one of
 * four language maps from the default Locale. addString stores a translation only in the selected
 * map. release drops the instance, so the next getString builds a fresh one and reads the Locale
 * again.
 */
package com.hpplay.common;

import android.text.TextUtils;

import com.hpplay.sdk.source.log.HpplayLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StringResource {
    private static final String TAG = "Resource";
    //英文
    private final Map<String, String> enMap = new ConcurrentHashMap<>();

    //中文
    private final Map<String, String> zhMap = new ConcurrentHashMap<>();

    //繁体
    private final Map<String, String> zhhkMap = new ConcurrentHashMap<>();

    //日文
    private final Map<String, String> jaMap = new ConcurrentHashMap<>();

    //网络较弱请检查网络后重试
    public static final String NETWORK_WEAK = "network_weak";

    /**
     * Null until checkLanguage runs; afterwards it stays on one map for the life of this instance.
     */
    private Map<String, String> currentMap;

    private static StringResource instance = null;

    private synchronized static void initInstance() {
        // The instance is checked again inside the lock, so concurrent first calls create a single
        // object.
        synchronized (StringResource.class) {
            HpplayLog.info(TAG,"initInstance Resource");
            if (instance == null) {
                instance = new StringResource();
            }
        }
    }

    private static void ensureInstance() {
        if (instance == null) {
            initInstance();
        }
    }

    public static String getString(String key) {
        ensureInstance();
        // Copies the field to a local so that a release after ensureInstance leads to the
        // empty-string path instead of a call on null.
        StringResource stringResource = instance;
        if (stringResource == null) {
            HpplayLog.warn(TAG, "getString failed, key:" + key);
            return "";
        }
        return stringResource.getLocalString(key);
    }

    public static void release() {
        HpplayLog.info(TAG,"release");
        instance = null;
    }

    private StringResource() {
        checkLanguage();
    }

    private String getLocalString(String key) {
        String result;
        // After the first call, checkLanguage does nothing because currentMap is already set.
        checkLanguage();
        result = currentMap.get(key);
        // For a missing or empty value, logs which map was searched and its size; the raw result
        // is still returned, so it is null for an unknown key.
        if (TextUtils.isEmpty(result)) {
            String who = "invalid map";
            if (currentMap == enMap) {
                who = "enMap " + currentMap.size();
            } else if (currentMap == zhMap) {
                who = "zhMap " + currentMap.size();
            } else if (currentMap == zhhkMap) {
                who = "zhhkMap " + currentMap.size();
            } else if (currentMap == jaMap) {
                who = "jaMap " + currentMap.size();
            }
            HpplayLog.warn(TAG, "getLocalString " + key + " failed, " + who);
        }
        return result;
    }

    private void checkLanguage() {
        if (currentMap == null) {
            String country = Locale.getDefault().getCountry();
            String language = Locale.getDefault().getLanguage();
            // For example, zh-CN selects zhMap, zh-TW or zh-HK selects zhhkMap, ja selects jaMap,
            // and fr-FR selects enMap.
            if (language.equals("zh")) {
                if (country.equals("CN")) {
                    //中文
                    currentMap = zhMap;
                } else {
                    //繁体
                    currentMap = zhhkMap;
                }
            } else {
                if (language.equals("ja") || language.equals("jp")) {
                    //日文
                    currentMap = jaMap;
                } else {
                    //英文
                    currentMap = enMap;
                }
            }
            HpplayLog.info(TAG, "checkLanguage init language map " + language);
            // Must run after currentMap is set, because addString picks its target map by
            // comparing against currentMap.
            initMaps();
        }
    }

    private void initMaps() {
        HpplayLog.info(TAG, "init");
        enMap.clear();
        zhMap.clear();
        zhhkMap.clear();
        jaMap.clear();
        addDefaultStrings();
    }

    private void addDefaultStrings() {
        addString(NETWORK_WEAK, "The network is abnormal. Please check the network and try again", "网络异常，请检查网络后重试", "網絡异常，請檢查網絡後重試", "ネットワークの異常をチェックして再試行してください");
    }

    private void addString(String key, String enString, String zhString, String zhhkString, String jaString) {
        try {
            // With enMap selected, NETWORK_WEAK maps to the English text and the other three maps
            // stay empty.
            if (currentMap == zhMap) {
                zhMap.put(key, zhString);
            } else if (currentMap == enMap) {
                enMap.put(key, enString);
            } else if (currentMap == zhhkMap) {
                zhhkMap.put(key, zhhkString);
            } else if (currentMap == jaMap) {
                jaMap.put(key, jaString);
            } else {
                HpplayLog.error(TAG, "no crash, addString invalid string map, never should be here");
            }
        } catch (Exception e) {
            HpplayLog.warn(TAG, "addString failed", e);
        }
    }
}
