/*
 * Declares queries on qun-member pairs: deletes by qun, pair or listed users, plus lookups in both
 * directions.
 */
package com.sytavik.welretra.db;

import java.util.List;

public interface QunMemberRelationDao extends BaseDao<QunMemberRelationEntity> {

    int deleteByQunID(long qunid);

    int deleteByID(long qunid, long[] userids);

    int deleteByPairID(long qunid, long userid);

    int deleteAll();

    List<QunMemberRelationEntity> fetchAll();

    List<Long> fetchMembersByQunID(long qunid);

    List<Long> fetchQunsByMemberID(long userid);

}
