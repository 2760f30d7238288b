/*
 * Sends Firebase Analytics events whose name joins category, action and label with underscores,
 * carrying the number as a long "value" parameter. init stores the application context, and
 * logEvent falls back to it when the caller passes a null context.
 */
package com.sytavik.welretra.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the passed one, so this static field does not
        // hold on to a short-lived Activity.
        appContext = context.getApplicationContext();
    }

    public static void logEvent(Context context, String category, String action, String label, long value) {
        if (null == context)
            context = appContext;
        try {
            // Null parts are replaced before joining. For example, category null, action "tap",
            // label "x" gives the event name "[null]_tap_x".
            if (null == category)
                category = "[null]";
            if (null == action)
                action = "null";
            if (null == label)
                label = "null";

            FirebaseAnalytics mFirebaseAnalytics;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            String event = category + '_' + action + '_' + label;
            params.putLong("value", value);
            mFirebaseAnalytics.logEvent(event, params);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
