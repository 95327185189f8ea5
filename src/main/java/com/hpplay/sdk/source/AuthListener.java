package com.hpplay.sdk.source;

public interface AuthListener {
}
