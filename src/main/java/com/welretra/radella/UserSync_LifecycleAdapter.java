/*
 * Routes lifecycle events to UserSync, calling onActivityCreate on ON_CREATE and onActivityDestroy
 * on ON_DESTROY and ignoring all other events.
 */
package com.welretra.radella;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Generated adapter to help with the lifecycle stuff for {@link UserSync}.
 */
public class UserSync_LifecycleAdapter implements GeneratedAdapter {
  final UserSync userSync;

  UserSync_LifecycleAdapter(UserSync userSync) {
    this.userSync = userSync;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The on-any pass returns at once because UserSync has no handler for every event.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      // When a logger is given, the handler runs only if approveCall allows it.
      if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
        userSync.onActivityCreate();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onActivityDestroy", 1)) {
        userSync.onActivityDestroy();
      }
      return;
    }
  }
}
