package com.welretra.radella.common;

import io.b.t;

/**
 * Empty bodies for two callbacks. The handle passed to a(...) is dropped, so subclasses cannot
 * cancel.
 */
public abstract class BaseObserver<T> implements t<T> {
    @Override
    public void a(io.b.b.b_2 d) {

    }

    @Override
    public void x_() {

    }
}
