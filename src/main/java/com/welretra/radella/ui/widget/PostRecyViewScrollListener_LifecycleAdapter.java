/*
 * Lifecycle dispatch for PostRecyViewScrollListener: ON_RESUME calls onHostResume and ON_PAUSE
 * calls onHostPause, and any other event does nothing. When a MethodCallsLogger is given,
 * approveCall must allow each call first.
 */
package com.welretra.radella.ui.widget;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class PostRecyViewScrollListener_LifecycleAdapter implements GeneratedAdapter {
  final PostRecyViewScrollListener listener;

  PostRecyViewScrollListener_LifecycleAdapter(PostRecyViewScrollListener listener) {
    this.listener = listener;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The listener has no ON_ANY handlers, so the onAny pass returns at once.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onHostResume", 1)) {
        listener.onHostResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onHostPause", 1)) {
        listener.onHostPause();
      }
      return;
    }
  }
}
