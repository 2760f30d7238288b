/*
 * LiveData that delivers each value set through setValue at most once. setValue raises a pending
 * flag, and every observer is wrapped so it atomically clears the flag before forwarding. Only the
 * first wrapper to run sees the value, and an observer that subscribes again is not handed the old
 * value.
 */
package com.sytavik.welretra.util;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends android.arch.lifecycle.MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<T> observer) {
        hasActiveObservers();

        // Observe the internal LiveData
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // Make sure only one observer is notified
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    public void setValue(T t) {
        pending.set(true);
        super.setValue(t);
    }
}
