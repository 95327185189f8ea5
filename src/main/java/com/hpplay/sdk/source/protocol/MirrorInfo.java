package com.hpplay.sdk.source.protocol;

import java.io.FileOutputStream;

public class MirrorInfo {

    public FileOutputStream getOutputStream() {
        return null;
    }
}
