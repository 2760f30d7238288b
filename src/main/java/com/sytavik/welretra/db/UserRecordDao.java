/*
 * Key-value record access: the BaseDao writes plus a single-row lookup by record key.
 */
package com.sytavik.welretra.db;

public abstract class UserRecordDao implements BaseDao<UserRecordEntity> {
    public abstract UserRecordEntity get(String recordKey);
}
