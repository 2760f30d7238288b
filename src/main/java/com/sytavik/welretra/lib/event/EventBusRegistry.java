/*
 * Ties a lifecycle owner's EventBus registration to its lifecycle. Once added as an observer, it
 * registers the owner with the default EventBus on ON_CREATE and unregisters it on ON_DESTROY,
 * ignoring any exception either call throws.
 */
package com.sytavik.welretra.lib.event;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class EventBusRegistry<T extends LifecycleOwner> implements LifecycleObserver {
    /**
     * Held weakly so this observer does not keep the owner alive; both callbacks do nothing once
     * the owner has been collected.
     */
    private WeakReference<T> target;

    public EventBusRegistry(T target) {
        this.target = new WeakReference<>(target);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register() {
        final T t = target.get();
        if (t != null) {
            try {
                EventBus.getDefault().register(t);
            } catch (Exception e) {}
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister() {
        final T t = target.get();
        if (t != null) {
            try {
                EventBus.getDefault().unregister(t);
            } catch (Exception e) {}
        }
    }
}
