/*
 * A mutable boolean holder that starts false.
 */
package com.sytavik.accountkit.internal.request;

public class StateFlag {
    public boolean enabled = false;
}
