package com.sytavik.welretra.event;

/**
 * Code is fixed at construction. Payload is public and may be reassigned.
 */
public class Message2 {

    private int code;

    public Object payload;

    public int getCode() {
        return this.code;
    }

    public Message2(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }
}
