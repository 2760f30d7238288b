/*
 * Implements BlockedPostDao on the RoomDatabase. Three adapters, each keyed by postId, handle
 * insert-or-replace, delete and update, and every write runs in its own transaction. fetchAll
 * returns the post ids whose timestamp is after a given value. executeQuery returns the first int
 * of a query's first row.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BlockedPostDao_Impl extends BlockedPostDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<BlockedPostEntity> __insertionAdapterOfBlockedPostEntity;

    private final EntityDeletionOrUpdateAdapter<BlockedPostEntity> __deletionAdapterOfBlockedPostEntity;

    private final EntityDeletionOrUpdateAdapter<BlockedPostEntity> __updateAdapterOfBlockedPostEntity;

    public BlockedPostDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBlockedPostEntity = new EntityInsertionAdapter<BlockedPostEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE swaps out a conflicting row instead of failing, so blocking the same
                // post again refreshes its timestamp. Only timestamp and postId are written, never
                // the blocked flag.
                return "INSERT OR REPLACE INTO `BlockedPostEntity`(`timestamp`,`postId`) VALUES (?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, BlockedPostEntity value) {
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.postId);
            }
        };
        this.__deletionAdapterOfBlockedPostEntity = new EntityDeletionOrUpdateAdapter<BlockedPostEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `BlockedPostEntity` WHERE `postId` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, BlockedPostEntity value) {
                stmt.bindLong(1, value.postId);
            }
        };
        this.__updateAdapterOfBlockedPostEntity = new EntityDeletionOrUpdateAdapter<BlockedPostEntity>(__db) {
            @Override
            public String createQuery() {
                // The WHERE clause and the SET clause receive the same postId, so only the
                // timestamp actually changes. OR ABORT fails the statement on a constraint
                // violation.
                return "UPDATE OR ABORT `BlockedPostEntity` SET `timestamp` = ?,`postId` = ? WHERE `postId` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, BlockedPostEntity value) {
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.postId);
                // postId is bound twice: once as the new value and once as the row key.
                stmt.bindLong(3, value.postId);
            }
        };
    }

    @Override
    public void insert(final BlockedPostEntity obj) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfBlockedPostEntity.insert(obj);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<BlockedPostEntity> objs) {
        __db.beginTransaction();
        try {
            // The whole list is inserted inside one transaction, so either every row lands or none
            // does.
            __insertionAdapterOfBlockedPostEntity.insert(objs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final BlockedPostEntity obj) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handle returns the number of rows affected, which is 0 when no row has that postId.
            _total += __deletionAdapterOfBlockedPostEntity.handle(obj);
            __db.setTransactionSuccessful();
            // Returning inside try still runs finally. endTransaction then commits, because the
            // success flag is already set.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final List<BlockedPostEntity> objs) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple sums the rows removed for each entity. For example, a list of 3 where
            // one post is absent returns 2.
            _total += __deletionAdapterOfBlockedPostEntity.handleMultiple(objs);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final BlockedPostEntity obj) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // The result is 1 when a row with that postId existed and 0 otherwise.
            _total += __updateAdapterOfBlockedPostEntity.handle(obj);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Long> fetchAll(long lastTimestamp) {
        // The comparison is strict. With lastTimestamp 100, a row at 101 is returned but a row at
        // 100 is not.
        final String _sql = "SELECT postId FROM BlockedPostEntity WHERE timestamp > ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, lastTimestamp);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                // A NULL postId becomes a null element in the list rather than 0.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released on every path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    int executeQuery(SupportSQLiteQuery query) {
        final Cursor _cursor = __db.query(query);
        try {
            final int _result;
            // A query with no rows yields 0.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
