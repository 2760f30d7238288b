/*
 * Base for a one-shot action that runs when the owner's lifecycle reaches ON_CREATE: the
 * constructor registers the observer, and the create callback calls run().
 */
package com.welretra.radella.common;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

public abstract class SimpleLifecycleObserver<T extends LifecycleOwner> implements LifecycleObserver, Runnable {
    public SimpleLifecycleObserver(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreate() {
        run();
    }
}
