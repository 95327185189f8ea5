package com.hpplay.common.utils;

import android.content.Context;

public class DeviceUtil {

    public static String getMac(Context context) {
        return null;
    }
}
