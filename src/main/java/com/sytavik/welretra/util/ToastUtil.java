/*
 * Shows short toasts from any thread. A message or string resource is checked, then shown directly
 * on the main thread or posted to a main-looper Handler from other threads. When LocaleManager
 * reports Arabic for the activity, the toast's view is laid out right to left.
 */
package com.sytavik.welretra.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

public class ToastUtil {
    public static void showToast(Activity context, int id) {
        showToast(context, context.getResources().getString(id));
    }

    public static void showToast(Activity context, String msg) {
        // A null activity or an empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        showOnMainThread(context, msg);
    }

    /* Thread safe */
    private static void showOnMainThread(final Activity acty, final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> postToast(acty, msg));
        } else {
            displayToast(acty, msg);
        }
    }

    private static void postToast(final Activity acty, final String msg) {
        displayToast(acty, msg);
    }

    private static void displayToast(Activity ctx, String msg) {
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
        String cc = LocaleManager.getLanguageCode(ctx);
        // getView may return null, so the layout direction is set only when a view exists.
        if (toast.getView() != null && LocaleManager.isLanguage(new Locale("ar"), cc)) {
            toast.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        toast.show();
    }
}
