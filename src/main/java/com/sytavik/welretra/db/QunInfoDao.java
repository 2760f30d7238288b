/*
 * Declares group-row lookups and deletions by qunid, on top of the inherited entity-level writes.
 */
package com.sytavik.welretra.db;

import java.util.List;

public interface QunInfoDao extends BaseDao<QunInfoEntity>{

  int  deleteByID(long qunid);

  int deleteAll();

  List<QunInfoEntity> fetchAll();

  List<QunInfoEntity> fetchByIDs(long[] qunids);

  QunInfoEntity fetchByID(long qunid);
}
