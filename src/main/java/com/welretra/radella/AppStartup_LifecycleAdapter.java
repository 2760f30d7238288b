/*
 * Routes lifecycle events to an AppStartup: ON_CREATE calls onActivityCreate, ON_DESTROY calls
 * onActivityDestroy, and any other event does nothing. When a logger is given, a call is made only
 * if the logger approves that method name, so one event cannot run the same method twice.
 */
package com.welretra.radella;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class AppStartup_LifecycleAdapter implements GeneratedAdapter {
    final AppStartup receiver;

    AppStartup_LifecycleAdapter(AppStartup receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = (logger != null);
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
                this.receiver.onActivityCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onActivityDestroy", 1)) {
                this.receiver.onActivityDestroy();
            }
            return;
        }
    }
}
