package com.sytavik.welretra.db;

import java.util.List;

public abstract class PostReadDao extends LimitTimestampDao<PostReadEntity> implements BaseDao<PostReadEntity> {
    /**
     * Hands the base class the entity type it works on.
     */
    public PostReadDao() {
        super(PostReadEntity.class);
    }

    // Ids of posts read after timeMark, at most count of them.
    public abstract List<Long> fetchAll(long timeMark, long count);
}
