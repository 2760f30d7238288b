/*
 * Mutable int count. zero() returns a new counter at 0 on each call.
 */
package com.sytavik.welretra.event;

public class Counter {

    public int count;

    public Counter(int count) {
        this.count = count;
    }

    public static Counter zero() {
        return new Counter(0);
    }
}
