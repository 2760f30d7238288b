/*
 * Keeps quns, member profiles and qun–member relations in memory, and mirrors each change to
 * UserDb whenever a database is set. State is held in qunList and qunById, which hold the same
 * QunRecord objects, in memberById for the shared profiles, and in two inverse indexes,
 * memberIdsByQun and qunIdsByMember. Each update keeps these maps and each record's own member
 * list in step. reload rebuilds quns, then profiles, then relations, because the last step links
 * records to profiles already loaded. A profile is deleted only when no qun holds its uid any
 * more.
 */
package com.sytavik.welretra.qun;

import com.sytavik.welretra.db.QunInfoEntity;
import com.sytavik.welretra.db.QunMemberInfoDao;
import com.sytavik.welretra.db.QunMemberInfoEntity;
import com.sytavik.welretra.db.QunMemberRelationEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.protocol.model.Qun.QunAllMembers;
import com.sytavik.welretra.protocol.model.Qun.QunItemInfo;
import com.sytavik.welretra.protocol.model.Qun.QunMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * 群和群成员的内存缓存，同时把改动同步写入DB
 */
class QunMemoryCache {

    ArrayList<QunRecord> getQuns() {
        // Returns a copy, so callers can iterate it while the cache changes.
        return new ArrayList<>(qunList);
    }

    /**
     * Empties memory only; compare clearStorage, which also deletes database rows.
     */
    void clear() {
        qunList.clear();
        qunById.clear();
        memberIdsByQun.clear();
        qunIdsByMember.clear();
        memberById.clear();
    }

    QunRecord getQun(long qunId) {
        return qunById.get(qunId);
    }
    List<QunMember> getMembers(long qunId) {
        QunRecord record = getQun(qunId);
        return record != null? record.getMembers() : null;
    }

    /**
     * The order matters: loadRelations resolves member ids against profiles that loadMembers put
     * into memberById.
     */
    void reload() {
        clear();
        loadQuns();
        loadMembers();
        loadRelations();
    }
    /**
     * Each loaded qun gets an empty member-id set for loadRelations to fill. With no database or
     * no rows it returns false and leaves the maps empty.
     */
    private boolean loadQuns() {
        UserDb userDb = db;
        List<QunInfoEntity> fullInfoEntities = userDb == null? null
                : userDb.qunInfoDao().fetchAll();
        if (isNullOrEmpty(fullInfoEntities))
            return false;

        qunList.ensureCapacity(fullInfoEntities.size());
        for (QunInfoEntity record : fullInfoEntities) {
            Long qunid = record.qunid;
            QunRecord qunFullInfo = new QunRecord().applyEntity(record);
            qunList.add(qunFullInfo);
            qunById.put(qunid, qunFullInfo);
            memberIdsByQun.put(qunid, new HashSet<>());
        }
        return true;
    }

    /**
     * Each profile starts with an empty qun-id set, which relations then fill.
     */
    private boolean loadMembers() {
        UserDb userDb = db;
        List<QunMemberInfoEntity> allMembers = userDb == null? null
                : userDb.qunMemberInfoDao().fetchAll();
        if (isNullOrEmpty(allMembers))
            return false;

        for (QunMemberInfoEntity record : allMembers) {
            Long uid = record.userid;
            memberById.put(uid, QunRecord.memberFromEntity(record));
            qunIdsByMember.put(uid, new HashSet<Long>());
        }
        return true;
    }

    /**
     * Relations that name unloaded quns or users still get index entries. resetMembers then skips
     * ids with no profile, so for a relation (q1, u9) with no u9 profile, the index holds u9 but
     * q1's record does not list it.
     */
    private boolean loadRelations() {
        UserDb userDb = db;
        if (userDb == null)
            return false;

        List<QunMemberRelationEntity> relations = userDb.qunMemberRelationDao().fetchAll();
        if (isNullOrEmpty(relations))
            return false;

        for (QunMemberRelationEntity relation : relations) {
            Long qunId = relation.qunid;
            Long uid = relation.userid;

            // 维护每个人有哪些群
            HashSet<Long> qunIds = qunIdsByMember.get(uid);
            if (qunIds == null) {
                qunIds = new HashSet<>();
                qunIdsByMember.put(uid, qunIds);
            }
            qunIds.add(qunId);

            // 维护每个群有哪些人员
            HashSet<Long> memberIds = memberIdsByQun.get(qunId);
            if (memberIds == null) {
                memberIds = new HashSet<>();
                memberIdsByQun.put(qunId, memberIds);
            }
            memberIds.add(uid);
        }

        // 更新群内群员对象指向
        Iterator<QunRecord> it = qunList.iterator();
        // Rebuilds each record's member list from the indexes, now that all relations are in.
        while (it.hasNext()) {
            QunRecord record = it.next();
            Set<Long> memberIds = memberIdsByQun.get(record.qunid);
            if (memberIds != null)
                record.resetMembers(memberIds, memberById);
        }
        return true;
    }

    private boolean isNullOrEmpty(Collection all) {
        return all == null || all.isEmpty();
    }

    // ---------------------------- updates ---------------------- //
    void clearStorage() {
        if (!qunList.isEmpty()) {
            if (db != null)
                db.qunInfoDao().deleteAll();
            qunList.clear();
            qunById.clear();
        }
        if (!memberById.isEmpty()) {
            if (db != null)
                db.qunMemberInfoDao().deleteAll();
            memberById.clear();
        }
        if (!memberIdsByQun.isEmpty() || !qunIdsByMember.isEmpty()) {
            if (db != null)
                db.qunMemberRelationDao().deleteAll();
            memberIdsByQun.clear();
            qunIdsByMember.clear();
        }
    }

    /**
     * A new qun is inserted into all maps and the database with an empty member set. An existing
     * one is patched in place, which keeps the object shared with qunList and keeps its members.
     */
    void saveQun(QunItemInfo record) {
        Long qunid = record.qunid;
        QunRecord qunFullInfo = qunById.get(qunid);
        if (qunFullInfo == null) {
            qunFullInfo = new QunRecord().applyItemInfo(record);
            qunById.put(qunid, qunFullInfo);
            qunList.add(qunFullInfo);
            memberIdsByQun.put(qunid, new HashSet<Long>());
            if (db != null)
                db.qunInfoDao().insert(qunFullInfo.toInfoEntity());
            return;
        }

        qunFullInfo.applyItemInfo(record);
        updateQun(qunFullInfo);
    }

    /**
     * Ids missing from the list are removed first, together with their member cleanup, and then
     * every listed qun is saved. For example, cache {1, 2, 3} and list {2, 4} removes 1 and 3,
     * updates 2 and inserts 4.
     */
    void syncQuns(List<QunItemInfo> list) {
        if (isNullOrEmpty(list)) {
            clearStorage();
            return;
        }

        HashSet<Long> qunIds2Keep = new HashSet<>(list.size());
        for (QunItemInfo record : list)
            qunIds2Keep.add(record.qunid);

        HashSet<Long> qunIds2Delete = new HashSet<>(qunById.keySet());
        qunIds2Delete.removeAll(qunIds2Keep);
        for (Long qunId : qunIds2Delete)
            removeQunById(qunId);

        for (QunItemInfo qun : list) {
            saveQun(qun);
        }
    }

    void updateQun(QunRecord qunFullInfo) {
        if (db != null)
            db.qunInfoDao().update(qunFullInfo.toInfoEntity());
    }

    void removeQunById(Long qunId) {
        QunRecord qunFullInfo = getQun(qunId);
        removeQun(qunFullInfo);
    }

    /**
     * The qun's member set is removed from memberIdsByQun before detachMembers runs, so detach
     * clears only the reverse index and the profiles of stranded members.
     */
    void removeQun(QunRecord qunFullInfo) {
        if (qunFullInfo == null)
            return;

        Long qunId = qunFullInfo.qunid;
        qunList.remove(qunFullInfo);
        qunById.remove(qunId);
        memberIdsByQun.remove(qunId);
        ArrayList<Long> strandUids = detachMembers(qunFullInfo.takeMemberIds(), qunFullInfo);
        if (!isNullOrEmpty(strandUids))
            deleteMemberInfos(strandUids);

        if (db != null) {
            db.qunInfoDao().deleteByID(qunId);
            db.qunMemberRelationDao().deleteByQunID(qunId);
        }
    }

    /**
     * An empty member list is ignored and does not clear membership, and the qun must already be
     * cached. The owner changes only when the server sends a non-zero owner that differs.
     */
    void syncMembers(Long qunId, QunAllMembers allMembers) {
        QunRecord qun = getQun(qunId);
        if (allMembers == null || allMembers.isMemListEmpty() || qun == null)
            return;

        if (qun.ownerUid != allMembers.owneruid && allMembers.owneruid != 0) {
            qun.ownerUid = allMembers.owneruid;
            updateQun(qun);
        }

        syncMemberList(qunId, qun, allMembers.memlist);
    }

    /**
     * Get [new|removed] member ids by comparing the old member set with the latest list
     * 通过和老数据对比，计算出新增、删除
     *
     * @param qunId unique id of qun
     * @param qunFullInfo old entity
     * @param allMembers all new members latest
     */
    void syncMemberList(Long qunId, QunRecord qunFullInfo, List<QunMember> allMembers) {
        // Profiles are saved first so that added ids resolve to profiles when addMemberRelations
        // links them. Example: old {1, 2, 3} and new [2, 3, 4] give kept {2, 3}, removed {1},
        // added {4}.
        saveMemberInfos(allMembers);

        ArrayList<Long> newIds = QunMember.uidsFrom(allMembers);
        HashSet<Long> oldIds = qunFullInfo.getMemberIds();
        HashSet<Long> kept = new HashSet<>(oldIds);
        HashSet<Long> removed = new HashSet<>(oldIds);
        HashSet<Long> added = new HashSet<>(newIds);

        kept.retainAll(added);
        removed.removeAll(kept);
        added.removeAll(kept);
        if (!removed.isEmpty())
            removeMemberRelations(qunId, removed);
        if (!added.isEmpty())
            addMemberRelations(qunId, added);
    }

    /**
     * Only adds: existing relations are kept, so this never removes members.
     */
    void setMembers(Long qunId, List<QunMember> allMembers) {
        saveMemberInfos(allMembers);
        addMemberRelations(qunId, QunMember.uidsFrom(allMembers));
    }

    /**
     * An existing profile is never overwritten. The relation is recorded even when qunMember is
     * null, but the record links the uid only if some profile for it exists.
     */
    void addMember(Long qunId, Long uid, QunMember qunMember) {
        if (qunMember != null && !memberById.containsKey(uid))
            memberById.put(uid, qunMember);

        ArrayList<Long> newUids = new ArrayList<>();
        newUids.add(uid);
        addMemberRelations(qunId, newUids);
    }

    /**
     * Stores the qun-member relations and links the members into the qun record.
     * @param newUids ids of members joining the qun
     */
    private void addMemberRelations(Long qunId, Collection<Long> newUids) {
        // The reverse index is updated for every uid before the database insert and before the
        // record is linked.
        ArrayList<QunMemberRelationEntity> relations = new ArrayList<>(newUids.size());
        for (Long uid : newUids) {
            relations.add(new QunMemberRelationEntity(qunId, uid));
            HashSet<Long> qunIds = qunIdsByMember.get(uid);
            if (qunIds == null) {
                qunIds = new HashSet<>();
                qunIdsByMember.put(uid, qunIds);
            }
            qunIds.add(qunId);
        }
        if (db != null)
            db.qunMemberRelationDao().insert(relations);

        HashSet<Long> memberIds = memberIdsByQun.get(qunId);
        if (memberIds == null) {
            memberIds = new HashSet<>();
            memberIdsByQun.put(qunId, memberIds);
        }
        memberIds.addAll(newUids);

        QunRecord qunFullInfo = getQun(qunId);
        if (qunFullInfo != null)
            qunFullInfo.addMembers(newUids, memberById);
    }

    void removeMemberRelations(Long qunId, Collection<Long> toRemove) {
        if (isNullOrEmpty(toRemove))
            return;

        // A qun that is not cached is ignored, so no relation rows are deleted for it.
        if (!qunById.containsKey(qunId))
            return;

        if (db != null)
            db.qunMemberRelationDao().deleteByID(qunId, toLongArray(toRemove));

        QunRecord qunFullInfo = getQun(qunId);
        ArrayList<Long> strandMembers = detachMembers(toRemove, qunFullInfo);
        if (!isNullOrEmpty(strandMembers))
            deleteMemberInfos(strandMembers);
    }

    /**
     * A new uid is stored and inserted. A known uid is updated in place through copyFrom, and its
     * row is written only when copyFrom reports a change. The return value tells whether anything
     * changed.
     */
    private boolean saveMemberInfos(List<QunMember> memberList) {
        if (isNullOrEmpty(memberList))
            return false;

        QunMemberInfoDao memberDao = db == null? null : db.qunMemberInfoDao();
        boolean dirty = false;
        for (QunMember member : memberList) {
            Long uid = member.userid;
            QunMember memberInMap = memberById.get(uid);
            if (memberInMap == null) {
                memberById.put(uid, member);
                if (memberDao != null)
                    memberDao.insert(QunRecord.toMemberEntity(member));
                dirty = true;
                continue;
            }

            if (!memberInMap.copyFrom(member))
                continue;

            dirty = true;
            if (memberDao != null)
                memberDao.update(QunRecord.toMemberEntity(member));
        }
        return dirty;
    }

    // deletes member infos in batches of 20 ids
    private void deleteMemberInfos(Collection<Long> uidsToDelete) {
        if (db == null)
            return;

        ArrayList<Long> uidList = new ArrayList<>(uidsToDelete);
        // Example: 45 ids are deleted as [0,20), [20,40) and [40,45).
        int step = 20;
        int length = uidList.size();
        for (int start = 0; start < length;) {
            int end = Math.min(start + step, length);
            List<Long> subList = uidList.subList(start, end);
            db.qunMemberInfoDao().deleteByIDs(subList);
            start = start + step;
        }
    }

    /**
     * Unboxes each id, so a null element would throw a NullPointerException.
     */
    private long[] toLongArray(Collection<Long> uidList) {
        long[] uids = new long[uidList.size()];
        int idx = 0;
        for (Long id : uidList)
            uids[idx++] = id;
        return uids;
    }

    /**
     * A uid with no remaining qun, or with no index entry at all, counts as stranded. Its profile
     * leaves memberById, and the uid is returned for database deletion. A uid that is also in
     * another qun keeps its profile. An empty qun-id set stays in the index.
     */
    private ArrayList<Long> detachMembers(Collection<Long> memberIds, QunRecord qunFullInfo) {
        qunFullInfo.removeMembers(memberIds);
        Long qunId = qunFullInfo.qunid;
        HashSet<Long> removedMembers = memberIdsByQun.get(qunId);
        if (removedMembers != null)
            removedMembers.removeAll(memberIds);

        // detach memberIds from qunIds; members left in no qun are returned
        ArrayList<Long> strandUids = new ArrayList<>(1);
        for (Long uid : memberIds) {
            HashSet<Long> qunIds = qunIdsByMember.get(uid);
            if (qunIds != null)
                qunIds.remove(qunId);

            if (qunIds == null || qunIds.isEmpty()) {
                strandUids.add(uid);
                memberById.remove(uid);
            }
        }
        return strandUids;
    }

    /**
     * When null, every DAO call is skipped and the cache works in memory only.
     */
    private UserDb db;

    // all records
    ArrayList<QunRecord> qunList = new ArrayList<>(4);
    /**
     * Holds the same objects as qunList; the list keeps the insertion order that getQuns returns.
     */
    HashMap<Long, QunRecord> qunById = new HashMap<>(4);
    /**
     * One profile object per uid, shared by every QunRecord that lists it, so an in-place copyFrom
     * update shows in every qun.
     */
    HashMap<Long, QunMember> memberById = new HashMap<>(4);

    /**
     * Inverse indexes of membership, by qun and by member; addMemberRelations and detachMembers
     * update both together.
     */
    HashMap<Long, HashSet<Long>> memberIdsByQun = new HashMap<>(4);
    HashMap<Long, HashSet<Long>> qunIdsByMember = new HashMap<>(4);
    QunMemoryCache(UserDb userDb) {
        db = userDb;
    }
}
