/*
 * Holds an owner uid and a member list; isMemListEmpty treats a null list the same as an empty
 * one.
 */
package com.sytavik.welretra.protocol.model.Qun;

import java.util.List;

public class QunAllMembers {

    public long owneruid;
    public List<QunMember> memlist;

    public boolean isMemListEmpty() {
        return memlist == null || memlist.isEmpty();
    }
}
