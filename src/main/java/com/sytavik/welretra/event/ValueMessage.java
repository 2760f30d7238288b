package com.sytavik.welretra.event;

/**
 * Same as EventMessage with no added state. Code and payload pass through unchanged.
 */
public class ValueMessage extends EventMessage {

    public ValueMessage(int code, Object payload) {
        super(code, payload);
    }
}
