/*
 * Stores and reads AnalyticsEntity rows through the shared RoomDatabase. The constructor builds
 * one insert adapter and one delete adapter, both bound to that database. addEntity and
 * deleteEntityList run those adapters inside a transaction, and getEntityList turns up to count
 * rows back into entities. executeQuery runs any supplied query and returns the first column of
 * its first row as an int.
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

public class AnalyticsDao_Impl extends AnalyticsDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<AnalyticsEntity> __insertionAdapterOfAnalyticsEntity;

    private final EntityDeletionOrUpdateAdapter<AnalyticsEntity> __deletionAdapterOfAnalyticsEntity;

    public AnalyticsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAnalyticsEntity = new EntityInsertionAdapter<AnalyticsEntity>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that conflicts with an existing one instead of failing.
                // nullif(?, 0) turns an id of 0 into NULL, so id 0 is stored as NULL and id 7 is
                // stored as 7.
                return "INSERT OR IGNORE INTO `AnalyticsEntity`(`timestamp`,`id`,`userid`,`type`,`extinfo`) VALUES (?,nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, AnalyticsEntity value) {
                // The bind indexes follow the column list in the query: timestamp 1, id 2, userid
                // 3, type 4, extinfo 5.
                stmt.bindLong(1, value.timestamp);
                stmt.bindLong(2, value.getId());
                stmt.bindLong(3, value.getUserid());
                stmt.bindLong(4, value.getType());
                // A null extinfo is bound with bindNull, because Android's SQLite bindString
                // rejects null arguments.
                if (value.getExtinfo() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getExtinfo());
                }
            }
        };
        this.__deletionAdapterOfAnalyticsEntity = new EntityDeletionOrUpdateAdapter<AnalyticsEntity>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches on id alone, so the entity's other fields have no effect on
                // which row goes.
                return "DELETE FROM `AnalyticsEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, AnalyticsEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void addEntity(final AnalyticsEntity entity) {
        // The insert commits only if setTransactionSuccessful is reached. If insert throws,
        // endTransaction in finally rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAnalyticsEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteEntityList(final List<AnalyticsEntity> entityList) {
        __db.beginTransaction();
        try {
            // Every entity in the list is deleted inside this one transaction, so all the
            // deletions commit or none do. An empty list runs no statements.
            __deletionAdapterOfAnalyticsEntity.handleMultiple(entityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AnalyticsEntity> getEntityList(int count) {
        // The query has no ORDER BY, so SQLite decides which rows fill the limit. A count of 0
        // gives an empty list, and in SQLite a negative LIMIT means no limit.
        final String _sql = "SELECT * FROM `AnalyticsEntity` LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, count);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop. The lookup throws if the
            // result lacks one of these columns.
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfExtinfo = _cursor.getColumnIndexOrThrow("extinfo");
            final List<AnalyticsEntity> _result = new ArrayList<AnalyticsEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final AnalyticsEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpUserid;
                _tmpUserid = _cursor.getLong(_cursorIndexOfUserid);
                final long _tmpType;
                _tmpType = _cursor.getLong(_cursorIndexOfType);
                final String _tmpExtinfo;
                // getString returns null when the extinfo column is NULL, so a null extinfo
                // round-trips as null.
                _tmpExtinfo = _cursor.getString(_cursorIndexOfExtinfo);
                // The constructor takes id, userid, type and extinfo. timestamp is a public field,
                // so it is read and assigned separately below.
                _item = new AnalyticsEntity(_tmpId,_tmpUserid,_tmpType,_tmpExtinfo);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.timestamp = _tmpTimestamp;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled statement released on every path, including when
            // reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    int executeQuery(SupportSQLiteQuery query) {
        final Cursor _cursor = __db.query(query);
        try {
            final int _result;
            // A query with no rows yields 0. For example, a COUNT(*) returns its count and an
            // empty SELECT returns 0.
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
