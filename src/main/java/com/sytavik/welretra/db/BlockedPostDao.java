/*
 * Abstract DAO for blocked posts. It combines LimitTimestampDao storage with BaseDao writes and
 * adds a lookup of post ids stored after a given timestamp.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class BlockedPostDao extends LimitTimestampDao<BlockedPostEntity>
        implements BaseDao<BlockedPostEntity> {

    public BlockedPostDao() {
        super(BlockedPostEntity.class);
    }

    public abstract List<Long> fetchAll(long lastTimestamp);
}
