/*
 * Hands out one shared LiveData Observer that ignores every value. Casting it to any Observer<T>
 * works because onChanged never touches its argument.
 */
package com.sytavik.welretra.util;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public class EmptyObservers {

    private final static Observer<Object> NOOP_OBSERVER = new NoOpObserver();

    @SuppressWarnings("unchecked")
    public static <T> Observer<T> emptyObserver() {
        return (Observer<T>) (Observer<?>) NOOP_OBSERVER;
    }

    private static class NoOpObserver implements Observer<Object> {
        @Override
        public void onChanged(@Nullable Object o) {
            // do nothing
        }
    }
}
