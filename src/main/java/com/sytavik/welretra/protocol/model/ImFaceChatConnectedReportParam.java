/*
 * Request body naming a conversation and a chat type for a connection report.
 */
package com.sytavik.welretra.protocol.model;

public class ImFaceChatConnectedReportParam {

    public long conversationid;
    public int chattype;
}
