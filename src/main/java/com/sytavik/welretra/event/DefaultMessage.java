package com.sytavik.welretra.event;

/**
 * Adds nothing to EventMessage. Code and payload pass straight through.
 */
public class DefaultMessage extends EventMessage {

    public DefaultMessage(int code, Object payload) {
        super(code, payload);
    }
}
