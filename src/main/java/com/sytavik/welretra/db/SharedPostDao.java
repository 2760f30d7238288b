/*
 * Declares a lookup by postId on LimitTimestampDao, constructed with the SharedPostEntity class.
 */
package com.sytavik.welretra.db;

public abstract class SharedPostDao extends LimitTimestampDao<SharedPostEntity> implements BaseDao<SharedPostEntity> {
    public SharedPostDao() {
        super(SharedPostEntity.class);
    }

    public abstract SharedPostEntity query(long postId);
}
