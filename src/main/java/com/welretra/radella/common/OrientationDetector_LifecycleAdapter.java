/*
 * Routes lifecycle events to OrientationDetector: ON_CREATE, ON_RESUME, ON_PAUSE and ON_DESTROY
 * each call the matching method, and other events do nothing.
 */
package com.welretra.radella.common;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Dispatches lifecycle events to the annotated methods of {@link OrientationDetector}.
 */
public class OrientationDetector_LifecycleAdapter implements GeneratedAdapter {
  final OrientationDetector mReceiver;

  OrientationDetector_LifecycleAdapter(OrientationDetector receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // OrientationDetector has no any-event handler, so any-event dispatches return at once.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      // When a logger is given, approveCall lets it refuse a method already called for this event,
      // so the same handler is not run twice. With no logger, every matching handler runs.
      if (!hasLogger || logger.approveCall("onCreate", 1)) {
        mReceiver.onCreate();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onResume", 1)) {
        mReceiver.onResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onDestroy", 1)) {
        mReceiver.onDestroy();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onPause", 1)) {
        mReceiver.onPause();
      }
      return;
    }
  }
}
