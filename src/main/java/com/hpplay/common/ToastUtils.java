/*
 * Shows short toasts from any thread by posting them to a Handler on the main looper. The
 * Application context is found by reflection on the platform's ActivityThread instead of being
 * passed in by callers.
 */
package com.hpplay.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.hpplay.sdk.source.log.HpplayLog;

import java.lang.reflect.Method;

public class ToastUtils {
    private static final String TAG = "Utils";
    /**
     * Bound to the main looper, so toasts appear on the UI thread whatever thread the caller is
     * on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String message ) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The Application is looked up when the runnable runs on the main thread, not when
                // showToast is called.
                Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 获取当前的应用
    public static Application getApplication() {
        Application application = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // invoke(null) is used because currentActivityThread is a static method.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Method getApplication = activityThreadClass.getMethod("getApplication");
            application = (Application) getApplication.invoke(activityThread);
        } catch (Exception e) {
            // Any reflection failure is logged, and null is returned.
            HpplayLog.logException(TAG, e);
        }
        return application;
    }
}
