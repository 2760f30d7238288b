/*
 * Base event that carries a fixed int code and a public, mutable payload of any type.
 */
package com.sytavik.welretra.event;

public class EventMessage {

    private int code;

    public Object payload;

    public int getCode() {
        return this.code;
    }

    public EventMessage(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
