/*
 * Row linking one qun id to one user id, both set at construction.
 */
package com.sytavik.welretra.db;

public class QunMemberRelationEntity {
    public long qunid;
    public long userid;


    public QunMemberRelationEntity(long qunid, long userid) {
        this.qunid = qunid;
        this.userid = userid;
    }
}
