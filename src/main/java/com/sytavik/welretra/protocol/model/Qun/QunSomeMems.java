/*
 * A group id plus member uids serialized as memberlist. withMembers replaces any earlier list with
 * the array's values in order, and throws on a null array.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QunSomeMems extends QunID {

    public static final int ResultCodeInviteWaiting = 37002;
    public static final int ResultCodeInviteFailed = 37003;

    @SerializedName("memberlist")
    public List<Long> memUidList;

    public void withMembers(long[] members) {
        memUidList = new ArrayList<>(members.length);
        for (int i = 0; i < members.length; i++) {
            memUidList.add(members[i]);
        }
    }
}
