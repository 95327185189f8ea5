package com.ex.paicast.screenassistant.interfaces;

import android.app.Activity;

import com.ex.paicast.screenassistant.widget.ProgressDialog;
import com.lzy.okgo.model.Response;

/**
 * A JsonCallback that shows a loading dialog while the request runs. onSuccess leaves the dialog to
 * the caller, who calls loadSuccess or loadFailed; a failed request closes it here.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
    protected ProgressDialog loadingDialog;

    public DialogCallback(Activity activity, Class<T> clazz) {
        super(activity, clazz);
        // The dialog shows as soon as the callback is built, before the request runs.
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.show();
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        // The parent logs the failure; the dialog is then closed as failed.
        super.onError(response);
        loadingDialog.loadFailed();
    }
}
