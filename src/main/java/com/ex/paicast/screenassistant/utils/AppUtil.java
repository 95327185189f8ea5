/*
 * Static helpers: one filters a permission list down to those the app does not hold yet, one gives
 * the app's version name with a V prefix.
 */
package com.ex.paicast.screenassistant.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    /**
     * The permission list callers pass to checkPermission before using the camera.
     */
    public static final String[] CAMERAPERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Returns the permissions not granted yet; an empty array means all are granted.
     */
    public static String[] checkPermission(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static String getVersion(Context context) {
        try {
            // versionName 1.2 gives V1.2.
            return "V" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package cannot be found.
            return "";
        }
    }
}
