/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): messages and
 * caught exceptions go to the Android log instead of the crash reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
