package com.sytavik.welretra.event;

/**
 * Adds nothing to Message2. Code and payload pass straight through.
 */
public class DefaultMessage extends Message2 {

    public DefaultMessage(int code, Object payload) {
        super(code, payload);
    }
}
