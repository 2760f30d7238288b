/*
 * Request body naming the other user and a chat type for a permission check.
 */
package com.sytavik.welretra.protocol.model;

public class FaceChatPermissionCheckParam {

    /**
     * 对端用户ID
     */
    public long conversationuserid;
    public int chattype;
}
