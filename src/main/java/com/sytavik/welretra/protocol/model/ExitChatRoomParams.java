/*
 * Request body holding the id of the chat room to exit.
 */
package com.sytavik.welretra.protocol.model;

public class ExitChatRoomParams {
    public long roomid;
}
