package com.welretra.radella.common;

import io.b.t;

/**
 * Ignores every callback except the Throwable one, which prints the stack trace.
 */
public class NoOpObserver<T> implements t<T> {
    @Override
    public void a(io.b.b.b_2 d) {

    }

    @Override
    public void a_(T value) {

    }

    @Override
    public void a(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void x_() {

    }
}
