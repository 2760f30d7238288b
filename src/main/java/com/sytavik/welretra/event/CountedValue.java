/*
 * Mutable long value paired with a version number that starts at 2.
 */
package com.sytavik.welretra.event;

public class CountedValue {

    public long value;
    public int version = 2;

    public CountedValue(long value) {
        this.value = value;
    }
}
