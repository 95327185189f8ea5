// Stand-in for OkGo's request base (com.lzy.okgo.request.base.Request), which no registry serves:
// runs the call on OkHttp's threads and hands every result to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request {
    protected final String url;

    protected Request(String url) {
        this.url = url;
    }

    protected abstract okhttp3.Request generateRequest();

    public <T> void execute(final Callback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        main.post(() -> callback.onStart(this));
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (IllegalArgumentException e) { // a malformed URL fails like a failed call
            deliverError(main, callback, e);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(main, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                try {
                    // Any status outside 2xx goes to onError here; OkGo itself sends only 404 and
                    // 5xx answers to onError and hands other codes to convertResponse.
                    if (!rawResponse.isSuccessful()) {
                        throw new IOException("HTTP " + rawResponse.code() + " for " + url);
                    }
                    T body = callback.convertResponse(rawResponse);
                    Response<T> response = new Response<>(body, null);
                    main.post(() -> {
                        callback.onSuccess(response);
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    deliverError(main, callback, t);
                } finally {
                    rawResponse.close();
                }
            }
        });
    }

    private static <T> void deliverError(Handler main, Callback<T> callback, Throwable t) {
        Response<T> response = new Response<>(null, t);
        main.post(() -> {
            callback.onError(response);
            callback.onFinish();
        });
    }
}
