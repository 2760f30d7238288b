/*
 * Configures the Kochava tracker with an app GUID and log level 3, but only inside a branch that
 * compares two fixed string literals.
 */
package com.welretra.radella.kochava;

import android.app.Application;
import android.util.Log;

import com.kochava.base.Tracker;

public class KochavaInitializer {

    public static void initialize(Application application) {
        if ("formal".equals("intranet")) {
            Log.i(KochavaInitializer.class.getName(), "kochava sdk run");
            Tracker.configure(
                new Tracker.Configuration(application).setAppGuid("YOUR_KOCHAVA_APP_GUID").setLogLevel(3)
            );
        }
    }
}
