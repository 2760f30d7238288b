/*
 * Passing LikedPostEntity.class makes limitLastDays prune the table named LikedPostEntity.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class LikedPostDao extends LimitTimestampDao<LikedPostEntity> implements BaseDao<LikedPostEntity> {

    public LikedPostDao() {
        super(LikedPostEntity.class);
    }

    public abstract List<LikedPostEntity> fetchAll();
}
