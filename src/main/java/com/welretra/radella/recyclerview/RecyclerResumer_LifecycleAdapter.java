/*
 * Dispatches lifecycle events to RecyclerResumer without reflection: ON_RESUME calls onResume and
 * every other event is ignored.
 */
package com.welretra.radella.recyclerview;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class RecyclerResumer_LifecycleAdapter implements GeneratedAdapter {
    final RecyclerResumer resumer;

    RecyclerResumer_LifecycleAdapter(RecyclerResumer resumer) {
        this.resumer = resumer;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // RecyclerResumer has no any-event handler, so this pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // When a logger is present, onResume runs only if the logger approves the call.
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                resumer.onResume();
            }
            return;
        }
    }
}
