/*
 * Implements SharedPostDao on Room for the SharedPostEntity table, whose rows hold a timestamp, a
 * postId and an int sharedFlag, with delete and update locating rows by postId. Insert, delete and
 * update each run their adapter inside a transaction that is marked successful only after the
 * statement completes. query reads at most one post for a given id. executeQuery overrides the
 * package-private method inherited from LimitTimestampDao by running a query supplied by the
 * caller and reducing its result to one int.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.List;

public class SharedPostDao_Impl extends SharedPostDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSharedPostEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSharedPostEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSharedPostEntity;

  public SharedPostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSharedPostEntity = new EntityInsertionAdapter<SharedPostEntity>(__db) {
      @Override
      public String createQuery() {
        // bind must follow this column order: timestamp at 1, postId at 2, sharedFlag at 3.
        return "INSERT OR REPLACE INTO `SharedPostEntity`(`timestamp`,`postId`,`sharedFlag`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SharedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
        // The int flag is widened to long for binding and read back with getInt in query.
        stmt.bindLong(3, value.sharedFlag);
      }
    };
    this.__deletionAdapterOfSharedPostEntity = new EntityDeletionOrUpdateAdapter<SharedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SharedPostEntity` WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SharedPostEntity value) {
        stmt.bindLong(1, value.postId);
      }
    };
    this.__updateAdapterOfSharedPostEntity = new EntityDeletionOrUpdateAdapter<SharedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `SharedPostEntity` SET `timestamp` = ?,`postId` = ?,`sharedFlag` = ? WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SharedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
        stmt.bindLong(3, value.sharedFlag);
        // postId at 4 is the WHERE key, so an update rewrites the timestamp and flag of the stored
        // post but cannot change its id.
        stmt.bindLong(4, value.postId);
      }
    };
  }

  @Override
  public void insert(final SharedPostEntity e) {
    // If the insert throws, the transaction is not marked successful and endTransaction rolls it
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSharedPostEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<SharedPostEntity> e) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSharedPostEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final SharedPostEntity e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Count from handle: 1 when a post with this postId was removed, 0 when none matched.
      _total +=__deletionAdapterOfSharedPostEntity.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<SharedPostEntity> e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfSharedPostEntity.handleMultiple(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SharedPostEntity e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfSharedPostEntity.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SharedPostEntity query(final long postId) {
    final String _sql = "SELECT * FROM SharedPostEntity WHERE postId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final int _cursorIndexOfSharedFlag = _cursor.getColumnIndexOrThrow("sharedFlag");
      final SharedPostEntity _result;
      // Only the first row is read; when no row has this postId the method returns null, so
      // callers must check before use.
      if(_cursor.moveToFirst()) {
        // The no-argument constructor stamps the current time, and the next line overwrites it
        // with the stored timestamp.
        _result = new SharedPostEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.postId = _cursor.getLong(_cursorIndexOfPostId);
        _result.sharedFlag = _cursor.getInt(_cursorIndexOfSharedFlag);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the int in the first column of the first row, for example 12 for a SELECT COUNT(*)
   * that matches twelve rows, and 0 when the query yields no row; the query object is left to the
   * caller.
   */
  @Override
  int executeQuery(SupportSQLiteQuery sqLiteQuery) {
    final Cursor _cursor = __db.query(sqLiteQuery);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result =0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
