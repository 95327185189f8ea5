// Stand-in for OkGo's callback (com.lzy.okgo.callback.Callback), which no registry serves.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** convertResponse runs on OkHttp's thread; the other methods on the main thread. */
public interface Callback<T> {
    /**
     * Unlike OkGo's, this interface has no onCacheSuccess or progress methods.
     */
    void onStart(Request request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Turns the raw response into the body; a throw reaches onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
