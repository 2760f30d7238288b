/*
 * The constructor sets the group id and the user id together.
 */
package com.sytavik.welretra.protocol.model.Qun;

public class QunUserAdmission extends QunID {

    public static final int ResultCodeExist = 32006;
    public long userid;

    public QunUserAdmission(long groupid, long userid) {
        qunid = groupid;
        this.userid = userid;
    }
}
