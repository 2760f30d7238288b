package com.sytavik.welretra.util;

/**
 * Auto clear value when fragment destroy
 */
public class FragmentScopedValue<T> {

    private T value;

    public FragmentScopedValue(final android.support.v4.app.k fragment, T v) {

        final android.support.v4.app.p fm = fragment.s();

        // Only the given fragment's destruction clears the value and removes this callback.
        // getValue returns null afterwards.
        fm.a(new android.support.v4.app.p.b_2() {
            @Override
            public void f(android.support.v4.app.p manager, android.support.v4.app.k destroyed) {
                if (destroyed == fragment) {
                    FragmentScopedValue.this.value = null;
                    fm.a(this);
                }
            }
        }, false);

        value = v;
    }

    public T getValue() {
        return value;
    }
}
