/*
 * Routes only ON_CREATE to SimpleLifecycleObserver.onActivityCreate; every other event, and
 * any-event dispatch, does nothing.
 */
package com.welretra.radella.common;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Dispatches lifecycle events to the annotated methods of {@link SimpleLifecycleObserver}.
 */
public class SimpleLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
  final SimpleLifecycleObserver mReceiver;

  SimpleLifecycleObserver_LifecycleAdapter(SimpleLifecycleObserver receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      // With a logger, the call happens only if the logger approves it, which lets it skip a
      // handler already invoked for this event. With no logger, the handler always runs.
      if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
        mReceiver.onActivityCreate();
      }
      return;
    }
  }
}
