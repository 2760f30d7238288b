/*
 * Stores PostReadEntity rows, each a postid with a timestamp, in the PostReadEntity table through
 * Room. Three adapters built in the constructor carry out the writes. Each write method wraps its
 * adapter call in a transaction, so a list is written or removed as a whole or not at all.
 * fetchAll reads back the post ids whose timestamp is later than a given mark, up to a maximum
 * count.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PostReadDao_Impl extends PostReadDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<PostReadEntity> __insertionAdapterOfPostReadEntity;
  private final EntityDeletionOrUpdateAdapter<PostReadEntity> __deletionAdapterOfPostReadEntity;
  private final EntityDeletionOrUpdateAdapter<PostReadEntity> __updateAdapterOfPostReadEntity;
  public PostReadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPostReadEntity = new EntityInsertionAdapter<PostReadEntity>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts with an existing one replaces it instead of failing. Inserting the
        // same read again therefore overwrites the earlier row and its timestamp.
        return "INSERT OR REPLACE INTO `PostReadEntity`(`timestamp`,`postid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostReadEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postid);
      }
    };
    this.__deletionAdapterOfPostReadEntity = new EntityDeletionOrUpdateAdapter<PostReadEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on postid alone, so the timestamp of the passed entity does not matter.
        return "DELETE FROM `PostReadEntity` WHERE `postid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostReadEntity value) {
        stmt.bindLong(1, value.postid);
      }
    };
    this.__updateAdapterOfPostReadEntity = new EntityDeletionOrUpdateAdapter<PostReadEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `PostReadEntity` SET `timestamp` = ?,`postid` = ? WHERE `postid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostReadEntity value) {
        stmt.bindLong(1, value.timestamp);
        // postid fills both the SET value and the WHERE value, so an update only rewrites the
        // timestamp of the matching row. It returns 0 when no row has that postid.
        stmt.bindLong(2, value.postid);
        stmt.bindLong(3, value.postid);
      }
    };
  }

  @Override
  public void insert(PostReadEntity entity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPostReadEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<PostReadEntity> entities) {
    __db.beginTransaction();
    try {
      // All entities share one transaction: if any insert throws, none of the list is stored.
      __insertionAdapterOfPostReadEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(PostReadEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfPostReadEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<PostReadEntity> entities) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the total number of rows removed across all entities, for example 1 if only one of
      // two is stored.
      _total +=__deletionAdapterOfPostReadEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(PostReadEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfPostReadEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> fetchAll(long timeMark, long count) {
    // The comparison is strict. With timeMark 100, a row stamped 100 is left out and a row stamped
    // 101 is returned. With no ORDER BY, the query does not say which rows are kept when more than
    // count match. In SQLite, a negative count removes the cap.
    final String _sql = "SELECT postid FROM PostReadEntity WHERE timestamp > ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeMark);
    _argIndex = 2;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL postid becomes a null element in the list rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released in the finally block so the pool can reuse it, even if
      // reading fails.
      _statement.release();
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      int _result;
      // Returns 0 when the query yields no rows, the same as when the first column holds 0.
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
