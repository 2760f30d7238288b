/*
 * Sets process-wide AutoDispose plugin settings: stack traces are not filled in for
 * outside-lifecycle exceptions, and each such exception is logged at debug level under the
 * RxAutoDispose tag.
 */
package com.welretra.radella.common;

import android.util.Log;

import com.uber.autodispose.OutsideLifecycleException;

public class AutoDisposeConfig {
    public static void init() {
        com.uber.autodispose.AutoDisposePlugins.setFillInOutsideLifecycleExceptionStacktraces(false);
        com.uber.autodispose.AutoDisposePlugins.setOutsideLifecycleHandler((undeliverableException) ->
        {
            logError(undeliverableException);
        });
    }

    private static void logError(OutsideLifecycleException undeliverableException) {
        Log.d("RxAutoDispose", undeliverableException.getMessage());
    }
}
