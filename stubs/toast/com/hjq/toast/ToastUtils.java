/*
 * Stand-in for com.hjq.toast.ToastUtils (Toaster 11.2), which is not served by the package
 * registry. Shows a plain android.widget.Toast with the text, so Robolectric's ShadowToast sees it.
 * Only the members the app calls.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from anywhere once it has been given the application.
 */
public final class ToastUtils {

    private static Application sApplication;
    private static Handler sHandler;

    private ToastUtils() {
    }

    /** Keeps the application whose resources and context the toasts use. */
    public static void init(Application application) {
        sApplication = application;
        sHandler = new Handler(Looper.getMainLooper());
    }

    /** Shows the string resource as a long toast; from another thread it is posted to the main thread. */
    public static void showLong(int stringResId) {
        if (sApplication == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sApplication, stringResId, Toast.LENGTH_LONG).show();
        } else {
            sHandler.post(() -> Toast.makeText(sApplication, stringResId, Toast.LENGTH_LONG).show());
        }
    }
}
