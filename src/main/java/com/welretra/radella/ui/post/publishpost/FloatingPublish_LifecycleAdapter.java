/*
 * Routes lifecycle events to FloatingPublish: ON_CREATE, ON_RESUME and ON_PAUSE call the methods
 * of the same name. Other events, and calls with onAny set, do nothing. When a MethodCallsLogger
 * is supplied, each method runs only if approveCall accepts its name.
 */
package com.welretra.radella.ui.post.publishpost;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class FloatingPublish_LifecycleAdapter implements GeneratedAdapter {
    final FloatingPublish mReceiver;

    FloatingPublish_LifecycleAdapter(FloatingPublish floatingPublish) {
        this.mReceiver = floatingPublish;
    }

    @Override
    public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
        // Without a logger every matching event calls straight through.
        boolean hasLogger = methodCallsLogger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                if (!hasLogger || methodCallsLogger.approveCall("onCreate", 1)) {
                    this.mReceiver.onCreate();
                }
            } else if (event == Lifecycle.Event.ON_RESUME) {
                if (!hasLogger || methodCallsLogger.approveCall("onResume", 1)) {
                    this.mReceiver.onResume();
                }
            } else if (event == Lifecycle.Event.ON_PAUSE && (!hasLogger || methodCallsLogger.approveCall("onPause", 1))) {
                this.mReceiver.onPause();
            }
        }
    }
}
