/*
 * Forwards the lifecycle ON_DESTROY event to the owner's onDestroy and ignores all others. When a
 * MethodCallsLogger is given, the call is made only if its approveCall allows it.
 */
package com.welretra.radella.ui;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class LifecycleJob_LifecycleAdapter implements GeneratedAdapter {

  /**
   * The object that receives onDestroy, not the LifecycleOwner passed in.
   */
  final LifecycleJob owner;

  LifecycleJob_LifecycleAdapter(LifecycleJob owner) {
    this.owner = owner;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger mi) {
    boolean hasLogger = mi != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || mi.approveCall("onDestroy", 1)) {
        this.owner.onDestroy();
      }
      return;
    }
  }
}
