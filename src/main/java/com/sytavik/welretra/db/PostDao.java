/*
 * Passes PostEntity.class to LimitTimestampDao and leaves three operations abstract: a lookup by
 * page number, a lookup by a list of longs, and an int-returning update.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class PostDao extends LimitTimestampDao<PostEntity> implements BaseDao<PostEntity> {
    public PostDao() {
        super(PostEntity.class);
    }

    public abstract List<PostEntity> queryBy(long page);

    public abstract List<PostEntity> queryBy(List<Long> list);

    public abstract int updateLikeNum(long uniqueId, long praisenum);
}
