/*
 * Permission reply with a token, a numeric code, its text and a conversation id.
 */
package com.sytavik.welretra.protocol.model;

public class IMFaceChatPermission {
    public String token;
    public int permissioncode;
    public String permissioninfo;

    public long conversationid;
}
