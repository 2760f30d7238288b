/*
 * Declares member lookups and deletions by user id, alongside the inherited entity writes.
 */
package com.sytavik.welretra.db;

import java.util.List;

public interface QunMemberInfoDao extends BaseDao<QunMemberInfoEntity>{

  int deleteByID(long userid);

  int deleteByIDs(List<Long> userids);

  int deleteAll();

  List<QunMemberInfoEntity> fetchAll();
}
