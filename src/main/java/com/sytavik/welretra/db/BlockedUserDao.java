/*
 * Abstract DAO for blocked users on timestamp-limited storage. It adds a query of all stored ids
 * and a method that removes every row.
 */
package com.sytavik.welretra.db;

import java.util.List;

public abstract class BlockedUserDao extends LimitTimestampDao<BlockedUserEntity>
        implements BaseDao<BlockedUserEntity> {

    public BlockedUserDao() {
        super(BlockedUserEntity.class);
    }

    public abstract List<Long> fetchAll();

    public abstract void deleteAll();
}
