/*
 * Pairs a user id with a token; the private platform field is set to 2 and has no setter.
 */
package com.sytavik.welretra.protocol.model;

public class FCMTokenParam {
    public long uid;
    public String token;
    private int platform = 2;
}
