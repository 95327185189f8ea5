// Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback), which no registry serves.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Subclasses give onSuccess and convertResponse; the other steps do nothing unless overridden. */
public abstract class AbsCallback<T> implements Callback<T> {
    @Override
    public void onStart(Request request) {
    }

    @Override
    public void onError(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }
}
