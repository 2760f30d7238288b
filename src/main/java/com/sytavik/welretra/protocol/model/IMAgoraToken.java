/*
 * Reply that wraps one token string.
 */
package com.sytavik.welretra.protocol.model;

public class IMAgoraToken {

    public String token;
}
