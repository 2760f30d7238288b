/*
 * Calls View.postOnAnimation, kept in a class targeted at API level 16.
 */
package com.welretra.radella.im.easeui.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
