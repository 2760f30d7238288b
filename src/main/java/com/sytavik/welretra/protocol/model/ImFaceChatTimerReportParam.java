/*
 * Timer report body: conversation, chat type, user, and whether the chat has ended.
 */
package com.sytavik.welretra.protocol.model;

public class ImFaceChatTimerReportParam {

    public long conversationid;
    public int chattype;
    public boolean isend;
    public long userid;
}
