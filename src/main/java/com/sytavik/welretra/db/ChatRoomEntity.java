/*
 * Row of the ChatRoomEntity table; timestamp is inherited from Timestamp.
 */
package com.sytavik.welretra.db;

public class ChatRoomEntity extends Timestamp{
    public long roomid;
    public String chatroominfo;
}
