/*
 * Returns the system's granted or denied code for a permission held by the caller or this process.
 */
package com.hpplay.sdk.source.permission;

import android.content.Context;

public class PermissionChecker {

    public static int checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }
}
