package com.hpplay.sdk.source.mirror;

import android.hardware.display.DisplayManager;

public class MirrorConfig {
    public static int connectTimeout;
    public DisplayManager displayManager;
}
