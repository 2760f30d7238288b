/*
 * Stand-in for the Kochava attribution tracker (com.kochava.base:tracker, not served): configure()
 * keeps the configuration and logs it; no attribution service is called.
 */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

/**
 * configure only stores the configuration and logs the app GUID, unlike the Kochava SDK, which
 * starts sending attribution data.
 */
public final class Tracker {
    private static final String TAG = "KochavaTracker";
    private static Configuration configuration;

    private Tracker() {
    }

    public static synchronized void configure(Configuration config) {
        configuration = config;
        Log.println(config.logLevel, TAG, "configured for app " + config.appGuid);
    }

    public static synchronized boolean isConfigured() {
        return configuration != null;
    }

    public static final class Configuration {
        final Context context;
        String appGuid;
        int logLevel = Log.INFO;

        public Configuration(Context context) {
            this.context = context.getApplicationContext();
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, logLevel));
            return this;
        }
    }
}
