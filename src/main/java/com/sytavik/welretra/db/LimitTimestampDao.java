/*
 * Deletes rows older than a given number of days from the table named by the entity class's simple
 * name. The raw SQL goes through the subclass's executeQuery.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SimpleSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteQuery;

import java.util.concurrent.TimeUnit;

public abstract class LimitTimestampDao<T>
{
    private Class<T> mCls;

    abstract int executeQuery(SupportSQLiteQuery sql);

    int execute(String sql) {
        return executeQuery(new SimpleSQLiteQuery(sql));
    }

    public LimitTimestampDao(Class<T> cls) {
        mCls = cls;
    }

    public void limitLastDays(int limitLastDay) {
        long timestamp = System.currentTimeMillis()
                - TimeUnit.DAYS.toMillis(limitLastDay);
        // For example, 7 days puts the cutoff 604,800,000 ms before now. A span reaching back past
        // the epoch makes the cutoff zero or negative, and then nothing is deleted.
        if (timestamp <= 0)
            return;

        execute("DELETE FROM " + mCls.getSimpleName() + " WHERE timestamp < " + Long.toString(timestamp));
    }
}
