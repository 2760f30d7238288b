package com.sytavik.welretra.event;

/**
 * Same as Message2 with no added state. Code and payload pass through unchanged.
 */
public class ValueMessage extends Message2 {

    public ValueMessage(int code, Object payload) {
        super(code, payload);
    }
}
