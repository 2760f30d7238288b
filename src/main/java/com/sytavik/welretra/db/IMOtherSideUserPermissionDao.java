/*
 * Abstract store for per-user permission rows that hands the entity class to its base. It adds
 * deletion by id, lookups by one id, an array or a list of ids, and a bulk timestamp update.
 */
package com.sytavik.welretra.db;

import java.util.List;

public  abstract  class IMOtherSideUserPermissionDao extends LimitTimestampDao<IMOtherSideUserPermissionEntity> implements BaseDao<IMOtherSideUserPermissionEntity> {


     public IMOtherSideUserPermissionDao() {
          super(IMOtherSideUserPermissionEntity.class);
     }

     public abstract int deleteByID(long id);

     public abstract List<IMOtherSideUserPermissionEntity> fetchAll();

     public abstract List<IMOtherSideUserPermissionEntity> fetchByIDs( long[] ids);


     public abstract List<IMOtherSideUserPermissionEntity> fetchByListID(List<Long> ids);

     public abstract IMOtherSideUserPermissionEntity fetchByID(long id);

     /**
      * Sets the timestamp to the given time for every id in the list and returns how many rows
      * changed.
      */
     public  abstract  int updateTime(long time,   List<Long> ids);

}
