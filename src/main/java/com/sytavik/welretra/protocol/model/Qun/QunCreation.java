/*
 * Builds a group-creation payload. The factories set type and scale, and the constructor starts
 * the strings as empty rather than null. Member uids go into a lazily created list that is
 * serialized as memberlist.
 */
package com.sytavik.welretra.protocol.model.Qun;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QunCreation extends QunBaseInfo {
    @SerializedName("memberlist")
    public List<Long> memUidList;


    public static QunCreation defaultNormalQun() {

        QunCreation qun = new QunCreation();
        qun.qunType = QunTypeNormalQun;
        qun.scale = ScaleType300;

        return qun;
    }
    public static QunCreation defaultFansQun() {

        QunCreation qun = new QunCreation();
        qun.qunType = QunTypeFansQun;
        qun.scale = ScaleType1000;

        return qun;
    }

    /**
     * With empty strings here, trimGroupName and callers see null only if a field is later set to
     * null.
     */
    public QunCreation() {
        groupname = "";
        groupheadurl = "";
        groupthumbheadurl = "";
        location = "";
    }

    public void removeAllUids() {
        if (memUidList != null) {
            memUidList.clear();
        }
    }

    /**
     * Appends the uids in order with no duplicate check; a null or empty array leaves the list
     * unchanged.
     */
    public void addMemberUids(long[] uids) {
        if (uids != null && uids.length > 0) {
            List<Long> ids = getMemUidList();
            for (long uid : uids) {
                ids.add(uid);
            }
        }
    }

    /**
     * Puts the uid first unless it is already present, e.g. [5,7] plus 9 gives [9,5,7].
     */
    public void addCurrentUid(Long uid) {
        List<Long> ids = getMemUidList();
        if (!ids.contains(uid)) {
            ids.add(0, uid);
        }
    }

    /**
     * Creates the list on first use, so the adders never see null; removeAllUids does not create
     * it.
     */
    public List<Long> getMemUidList() {
        if (memUidList == null) {
            memUidList = new ArrayList<>(1);
        }
        return memUidList;
    }

    public void trimGroupName() {
        if(groupname != null) {
            groupname = groupname.trim();
        }
    }
}
