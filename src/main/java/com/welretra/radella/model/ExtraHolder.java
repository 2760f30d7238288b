/*
 * Wraps a typed value with an optional untyped extra, set after creation by withExtra, which
 * returns the same holder so both can be built in one expression.
 */
package com.welretra.radella.model;

public class ExtraHolder<T> {
    private T value;
    private Object extra;

    private ExtraHolder() {

    }

    public static <R> ExtraHolder<R> of(R value) {
        ExtraHolder<R> holder = new ExtraHolder<>();
        holder.value = value;
        return holder;
    }

    public ExtraHolder<T> withExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public T getValue() {
        return value;
    }

    public Object getExtra() {
        return extra;
    }
}
