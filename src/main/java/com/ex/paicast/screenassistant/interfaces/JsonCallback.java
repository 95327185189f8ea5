package com.ex.paicast.screenassistant.interfaces;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parses the response body as JSON into the given class. A body that gives no object fails the
 * request, so onSuccess always has a body.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {
    private final Class<T> clazz;

    public JsonCallback(Activity activity, Class<T> clazz) {
        // The activity is not kept.
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        // The body is read once, since reading it as a string consumes it.
        T data = body == null ? null : JSON.parseObject(body.string(), clazz);
        // Closed before the null check, so a response with no object is closed as well.
        response.close();
        if (data == null) {
            // Throwing here sends the request to onError instead of onSuccess.
            throw new IllegalStateException("no JSON object in the response");
        }
        return data;
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        Log.w("JsonCallback", "request failed");
    }
}
