/*
 * Mutable holder for one boolean flag, set at construction and writable afterward.
 */
package com.sytavik.welretra.event;

public class FlagHolder {

    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
