package com.welretra.radella.common;

import android.util.Log;

import com.uber.autodispose.u;

public class AutoDisposeConfig {
    public static void init() {
        com.uber.autodispose.i.a(false);
        // The handler only logs the message at debug level and rethrows nothing.
        com.uber.autodispose.i.a((undeliverableException) ->
        {
            logError(undeliverableException);
        });
    }

    private static void logError(u undeliverableException) {
        Log.d("RxAutoDispose", undeliverableException.getMessage());
    }
}
