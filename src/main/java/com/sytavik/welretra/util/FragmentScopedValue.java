/*
 * Holds a value until the given fragment is destroyed, then drops it. It listens on the fragment's
 * manager non-recursively, so the fragment must be attached at construction. The callback
 * unregisters itself after firing.
 */
package com.sytavik.welretra.util;

/**
 * Auto clear value when fragment destroy
 */
public class FragmentScopedValue<T> {

    private T value;

    public FragmentScopedValue(final android.support.v4.app.Fragment fragment, T v) {

        final android.support.v4.app.FragmentManager fm = fragment.getFragmentManager();

        fm.registerFragmentLifecycleCallbacks(new android.support.v4.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(android.support.v4.app.FragmentManager manager, android.support.v4.app.Fragment destroyed) {
                if (destroyed == fragment) {
                    FragmentScopedValue.this.value = null;
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);

        value = v;
    }

    public T getValue() {
        return value;
    }
}
