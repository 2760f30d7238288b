/*
 * Request body naming the channel for which a token is requested.
 */
package com.sytavik.welretra.protocol.model;

public class IMAgoraTokenParam {

    public String channel;
}
