/*
 * Chat room entry with an id, a name and a message disturb flag.
 */
package com.sytavik.welretra.protocol.model;

public class ChatRoom {
    public long roomid;
    public String roomname;
    public boolean msgdisturb = true; //true:屏蔽消息,false:允许消息
}
