package com.hpplay.sdk.source.utils;

import android.content.Context;

/**
 * Holds the application context for SDK code that has none at hand.
 */
public class SdkContextManager {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final SdkContextManager sInstance = new SdkContextManager();
    private Context context;

    public static SdkContextManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context, so no activity is held past its life; a null context
        // throws.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
