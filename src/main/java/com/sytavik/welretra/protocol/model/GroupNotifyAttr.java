/*
 * Attributes of a group notification: the user it concerns, with head URL and nickname, the group
 * id, a sub-content text, a type and a status. The numbered TYPE and STATUS constants cover the
 * values 0 to 2 for the two int fields.
 */
package com.sytavik.welretra.protocol.model;

public class GroupNotifyAttr {

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;

    public int type;
    public long userid;
    public String headurl;
    public String nickname;
    public long groupid;
    public String subcontent;
    public int status;

}
