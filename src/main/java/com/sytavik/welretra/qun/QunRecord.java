/*
 * Extends QunItemInfo with the qun's member list, held as an ordered list and a uid map that
 * change together. Fields are filled from a server item, a partial modification, a database entity
 * or a creation request, and can be turned back into a database entity. Members are resolved by
 * uid from a shared profile pool, so one profile object can sit in several records. Static helpers
 * convert member profiles to and from database entities.
 */
package com.sytavik.welretra.qun;

import com.sytavik.welretra.db.QunInfoEntity;
import com.sytavik.welretra.db.QunMemberInfoEntity;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 群信息+群成员列表
 */
public class QunRecord extends QunItemInfo {
    /**
     * Returns a copy in the order members were added.
     */
    public ArrayList<QunMember> getMembers() {
        return new ArrayList<QunMember>(members);
    }
    public QunMember getMember(long uid) {
        return memberMap.get(uid);
    }
    /**
     * Returns a copy, so callers can change it without touching the record.
     */
    public HashSet<Long> getMemberIds() {
        return new HashSet<>(memberMap.keySet());
    }

    /**
     * members gives the order and memberMap gives lookup by uid; they must always hold the same
     * objects.
     */
    private final ArrayList<QunMember> members = new ArrayList<>(1);
    private final HashMap<Long, QunMember> memberMap = new HashMap<>(1);
    QunRecord() {}
    public boolean hasMembers() {
        return !members.isEmpty();
    }

    /**
     * Applying a record to itself returns at once. The member list is never touched.
     */
    QunRecord applyItemInfo(QunItemInfo item) {
        if (this == item)
            return this;

        qunid = item.qunid;
        ownerUid               = item.ownerUid;
        groupname     = item.groupname;
        groupheadurl  = item.groupheadurl;
        groupthumbheadurl = item.groupthumbheadurl;
        latitude      = item.latitude;
        longitude     = item.longitude;
        location      = item.location;
        qunType= item.qunType;
        scale            = item.scale;
        authority    = item.authority;
        announce       = item.announce;         // 群公告
        notDisturb     = item.notDisturb;      // 是否接收群信息
        return this;
    }
    /**
     * Copies only the fields whose flag containsModifiedFlag accepts. qunid, owner, type and scale
     * are never changed here; for example, flags 1 and 64 update groupname and announce only.
     */
    QunRecord applyModifiedInfo(QunModifiedInfo info) {
        if (info.containsModifiedFlag(1)) {
            groupname      = info.groupname; }      // 群聊名称
        if (info.containsModifiedFlag(2)) {
            groupheadurl   = info.groupheadurl; }   // 群头像，原图
        if (info.containsModifiedFlag(4)) {
            groupthumbheadurl= info.groupthumbheadurl; }// 群头像缩略图
        if (info.containsModifiedFlag(8)) {
            latitude       = info.latitude; }	    // 纬度
        if (info.containsModifiedFlag(32)) {
            longitude      = info.longitude; }      // 经度
        if (info.containsModifiedFlag(16)) {
            location       = info.location; }       // 地址
        if (info.containsModifiedFlag(128)) {
            authority      = info.authority; }      // 权限
        if (info.containsModifiedFlag(64)) {
            announce       = info.announce; }        // 公告
        if (info.containsModifiedFlag(256)) {
            notDisturb     = info.notDisturb; }  // 是否免打扰
        return this;
    }

    QunRecord applyEntity(QunInfoEntity entity) {
        qunid = entity.qunid;
        ownerUid   = entity.ownerUserid;
        groupname     = entity.groupname;
        groupheadurl  = entity.groupheadurl;
        groupthumbheadurl  = entity.groupthumbheadurl;
        latitude    = entity.latitude;
        longitude     = entity.longitude;
        location      = entity.location;
        qunType = entity.qunType;
        scale         = entity.scale;
        authority     = entity.authority;
        announce      = entity.announce;
        notDisturb    = entity.notDisturb;
        return this;
    }
    /**
     * announce and notDisturb are not set here and keep their current values.
     */
    QunRecord applyCreation(QunCreation creation, long ownerUid) {
        qunid = creation.qunid;
        this.ownerUid= ownerUid;
        groupname     = creation.groupname;
        groupheadurl  = creation.groupheadurl;
        groupthumbheadurl = creation.groupthumbheadurl;
        latitude      = creation.latitude;
        longitude     = creation.longitude;       // 经度
        location      = creation.location;        // 地址
        qunType= creation.qunType;
        scale         = creation.scale;
        authority     = creation.authority;
        return this;
    }

    QunInfoEntity toInfoEntity() {
        QunInfoEntity entity = new QunInfoEntity();
        entity.qunid = qunid;
        entity.ownerUserid = ownerUid;
        entity.groupname = groupname;
        entity.groupheadurl = groupheadurl;
        entity.groupthumbheadurl = groupthumbheadurl;
        entity.latitude = latitude;
        entity.longitude = longitude;
        entity.location = location;
        entity.qunType = qunType;
        entity.scale = scale;
        entity.authority = authority;
        entity.announce = announce;
        entity.notDisturb = notDisturb;
        return entity;
    }

    /**
     * Clears both collections before rebuilding them from the pool, so ids with no profile are
     * left out.
     */
    QunRecord resetMembers(Collection<Long> memberIds, HashMap<Long, QunMember> dataPool) {
        members.clear();
        memberMap.clear();
        return addMembers(memberIds, dataPool);
    }
    /**
     * Skips ids with no profile in the pool and ids already present, so repeated calls add no
     * duplicates. Order follows the iteration order of memberIds.
     */
    QunRecord addMembers(Collection<Long> memberIds, HashMap<Long, QunMember> dataPool) {
        members.ensureCapacity(members.size() + memberIds.size());
        for (Long uid : memberIds) {
            QunMember member = dataPool.get(uid);
            if (member == null || memberMap.containsKey(uid))
                continue;

            members.add(member);
            memberMap.put(uid, member);
        }
        return this;
    }

    /**
     * Takes the snapshot of ids before clearing, so the caller still gets the ids after the record
     * has been emptied.
     */
    Collection<Long> takeMemberIds() {
        HashSet<Long> ids = getMemberIds();
        members.clear();
        memberMap.clear();
        return ids;
    }
    /**
     * Drops each uid from the map and then removes the matching objects from the list; ids not
     * present are ignored.
     */
    void removeMembers(Collection<Long> uids) {
        if (uids == null || uids.isEmpty() || members.isEmpty())
            return;

        ArrayList<QunMember> removedMembers = new ArrayList<>(uids.size());
        for (Long id : uids) {
            QunMember member = memberMap.remove(id);
            if (member != null)
                removedMembers.add(member);
        }
        members.removeAll(removedMembers);
    }

    /**
     * Only the uid, avatars and nickname are carried over; other QunMember fields keep their
     * defaults.
     */
    static QunMember memberFromEntity(QunMemberInfoEntity entity) {
        QunMember member = new QunMember();
        member.userid = entity.userid;
        member.avatarurl= entity.avatarurl;
        member.thumbavatarurl = entity.thumbavatarurl;
        member.nickname = entity.nickname;
        return member;
    }
    static QunMemberInfoEntity toMemberEntity(QunMember member) {
        QunMemberInfoEntity entity = new QunMemberInfoEntity();
        entity.userid = member.userid;
        entity.avatarurl = member.avatarurl;
        entity.thumbavatarurl = member.thumbavatarurl;
        entity.nickname = member.nickname;
        return entity;
    }
}
