/*
 * Shows a caller-supplied view on a secondary display as an Android Presentation tied to an owning
 * activity. The first constructor registers an application-wide lifecycle listener, so destruction
 * of the owning activity runs release, which dismisses the dialog, unregisters that listener and
 * notifies the ExternalScreenCallback. Below API 26 the callback handles visibility: showIfAllowed
 * forwards to onResume, and onStop dismisses the dialog and forwards to onStop. From API 26
 * showIfAllowed shows the dialog itself while the owner is alive. onDisplayRemoved drops the owner
 * reference, after which showIfAllowed no longer shows anything.
 */
package com.hpplay.sdk.source.mirror.display;

import android.app.Activity;
import android.app.Application;
import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.hpplay.sdk.source.log.SdkLog;

public class ExternalScreenPresentation extends Presentation {
    private static final String TAG = "ExternalScreen";
    /**
     * Must be an Activity, since both constructors cast the context to one. Only onDisplayRemoved
     * sets it to null.
     */
    private Activity ownerActivity;
    private View contentView;
    private ExternalScreenCallback callback;

    /**
     * Only onActivityDestroyed acts; the other callbacks just log. It is registered for every
     * activity of the application, so it filters for the owner.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i(TAG, " onActivityCreated ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i(TAG, " onActivityStarted ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i(TAG, " onActivityResumed ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i(TAG, " onActivityPaused ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i(TAG, " onActivityStopped ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i(TAG, " onActivitySaveInstanceState ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (ownerActivity != null) {
                Log.i(TAG, " onActivityDestroyed " + activity.hashCode() + " hash code " + ownerActivity.hashCode());
                // Activities are matched by hash code, so destroying any activity other than the
                // owner leaves the presentation alone.
                if (activity.hashCode() == ownerActivity.hashCode()) {
                    release();
                }

            }
        }
    };

    public ExternalScreenPresentation(Context context, Display display, View view) {
        super(context, display);
        // A context that is not an Activity throws ClassCastException here.
        this.ownerActivity = (Activity) context;
        contentView = view;
        SdkLog.info(TAG, "------- ExpansionScreen ---- ");
        // The listener stays registered until release or onDisplayRemoved unregisters it.
        ownerActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * This constructor registers no lifecycle listener, so destroying the owner does not by itself
     * trigger release.
     */
    public ExternalScreenPresentation(Context context, Display display, View view, int theme) {
        super(context, display, theme);
        this.ownerActivity = (Activity) context;
        contentView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLog.info(TAG, "------- onCreate ---- " + (contentView == null));
        // Attaches the view passed to the constructor; whether that view is null is logged just
        // before.
        setContentView(contentView);
    }

    public void setCallback(ExternalScreenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDisplayRemoved() {
        super.onDisplayRemoved();
        // Clearing the owner stops later show calls, so the callbacks are unregistered first.
        ownerActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ownerActivity = null;
        SdkLog.info(TAG, "------- onDisplayRemoved ---- ");
    }

    public void showIfAllowed() {
        // Below API 26 the dialog is not shown here; the callback's onResume decides what happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (callback != null) {
                callback.onResume();
            }
        } else {
            // Skips showing when the dialog is already visible, when onDisplayRemoved has cleared
            // the owner, or when the owner is finishing or destroyed.
            if (!isShowing() && ownerActivity != null && !ownerActivity.isFinishing() && !ownerActivity.isDestroyed()) {
                show();
            }
        }
    }

    @Override
    public void onStop() {
        // Stopping dismisses the dialog and notifies the callback only below API 26; on later
        // versions this override does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (isShowing()) {
                dismiss();
            }

            if (callback != null) {
                callback.onStop();
            }
        }
    }

    /**
     * Runs from the owner's destruction or from a direct call. The owner reference is kept and
     * only the listener is unregistered. The callback's onDestroy runs last, after the dialog is
     * gone.
     */
    public void release() {
        if (isShowing()) {
            dismiss();
        }

        if (ownerActivity != null) {
            ownerActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        if (callback != null) {
            callback.onDestroy();
        }
    }

    /**
     * Receives the visibility events raised by showIfAllowed, onStop and release.
     */
    public interface ExternalScreenCallback {
        void onResume();

        void onStop();

        void onDestroy();
    }
}
