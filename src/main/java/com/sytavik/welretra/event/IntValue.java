/*
 * Mutable holder for one int, set at construction and writable afterward.
 */
package com.sytavik.welretra.event;

public class IntValue {

    public int value;

    public IntValue(int value) {
        this.value = value;
    }
}
