/*
 * Request body to report a user, naming a group id, a user id and an integer type.
 */
package com.sytavik.welretra.protocol.model;

public class ReportChatUserParams {
    public long groupid;
    public long userid;
    public int type;
}
