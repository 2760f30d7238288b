/*
 * Abstract DAO for brief user info: it hands BriefUserInfoEntity.class to its base class and
 * declares deletion by id, full and id-based lookups, and a bulk timestamp update.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class BriefUserInfoDao extends LimitTimestampDao<BriefUserInfoEntity>
        implements BaseDao<BriefUserInfoEntity> {

    public BriefUserInfoDao() {

        super(BriefUserInfoEntity.class);
    }

    public abstract int deleteByID(long id);

    public abstract List<BriefUserInfoEntity> fetchAll();

    public abstract List<BriefUserInfoEntity> fetchByIDs(long[] userids);

    public abstract List<BriefUserInfoEntity> fetchByListID(List<Long> userids);

    public abstract BriefUserInfoEntity fetchByID(long userid);

    /**
     * The implementation returns the number of rows whose timestamp was changed.
     */
    public abstract int updateTime(long timestamp, List<Long> userIds);

}
