/*
 * Abstract store for LikedCommentEntity rows that gives its base the entity class and adds
 * fetch-all.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class LikedCommentDao extends LimitTimestampDao<LikedCommentEntity> implements BaseDao<LikedCommentEntity> {

    public LikedCommentDao() {
        super(LikedCommentEntity.class);
    }

    public abstract List<LikedCommentEntity> fetchAll();
}
