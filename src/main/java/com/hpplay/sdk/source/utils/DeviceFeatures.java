/*
 * Static checks of the device and this app, each read from the application context held by
 * SdkContextManager: granted permissions, system features, the telephony service, the notification
 * setting and the platform level. SdkContextManager.init must have run before any of them is
 * called.
 */
package com.hpplay.sdk.source.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * What the device the SDK runs on reports: platform level, features, permissions and settings.
 */
public class DeviceFeatures {

    private static Context context() {
        return SdkContextManager.getInstance().getContext();
    }

    /**
     * Counts the permission as held when either the calling process or this app has it.
     */
    private static boolean granted(String permission) {
        return context().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean supportsAudioCapture() {
        return granted(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean supportsInternalAudio() {
        return granted(Manifest.permission.CAPTURE_AUDIO_OUTPUT);
    }

    /**
     * Needs platform level Q (API 29) or later as well as RECORD_AUDIO.
     */
    public static boolean supportsPlaybackCapture() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && supportsAudioCapture();
    }

    public static boolean supportsAudioRecord() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * True on devices with no telephony feature.
     */
    public static boolean skipPhoneState() {
        return !context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isPhoneStateUnavailable() {
        return context().getSystemService(Context.TELEPHONY_SERVICE) == null;
    }

    /**
     * True when the user has turned notifications off for this app.
     */
    public static boolean hideForegroundNotification() {
        return !NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }
}
