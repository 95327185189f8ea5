// Stand-in for OkGo (com.lzy.okgo), which no registry serves: the entry point, on OkHttp 3.12.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final long TIMEOUT_MS = 60000;
    private static OkGo instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient okHttpClient = newClient();

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /** Starts with a fresh client; this stand-in keeps no cookies or cache, so it needs nothing from the app. */
    public OkGo init(Application app) {
        okHttpClient = newClient();
        return this;
    }

    /** Not generic: explicit type arguments such as {@code OkGo.<T>get(url)} are ignored (JLS 15.12.2.1). */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Callbacks are posted here, on the main thread. */
    public Handler getDelivery() {
        return delivery;
    }

    private static OkHttpClient newClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
    }
}
