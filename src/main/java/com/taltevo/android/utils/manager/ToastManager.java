/*
 * Shows toasts from any thread by posting Toast.makeText to a handler on the main looper. The
 * public methods differ only in duration and in taking text or a string resource.
 */
package com.taltevo.android.utils.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts are posted to the main thread, so worker threads may call these too.
 */
public class ToastManager {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String text, final int duration) {
        // The application context is captured instead of the caller's, so a pending toast keeps no
        // reference to an activity that may have finished.
        final Context appContext = context.getApplicationContext();
        // The toast is posted even when the caller is already on the main thread, so it appears
        // only after the caller returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }
}
