/*
 * Implements LikedPostDao on a RoomDatabase. The constructor builds one insert adapter, one delete
 * adapter and one update adapter, and every write method wraps its adapter call in a transaction.
 * The table keeps timestamp and postId, and postId is the column that delete and update search on.
 * fetchAll turns every row into a fresh entity. executeQuery is the hook LimitTimestampDao uses to
 * run its DELETE of old rows against this table.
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

public class LikedPostDao_Impl extends LikedPostDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLikedPostEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLikedPostEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLikedPostEntity;

  public LikedPostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLikedPostEntity = new EntityInsertionAdapter<LikedPostEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves a uniqueness conflict by dropping the existing row and writing this
        // one. The placeholders are bound as timestamp first, then postId.
        return "INSERT OR REPLACE INTO `LikedPostEntity`(`timestamp`,`postId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
      }
    };
    this.__deletionAdapterOfLikedPostEntity = new EntityDeletionOrUpdateAdapter<LikedPostEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LikedPostEntity` WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedPostEntity value) {
        stmt.bindLong(1, value.postId);
      }
    };
    this.__updateAdapterOfLikedPostEntity = new EntityDeletionOrUpdateAdapter<LikedPostEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders two and three both get value.postId, so the WHERE finds the row by its
        // current id and the SET leaves that id as it is. OR ABORT stops the statement on a
        // constraint violation.
        return "UPDATE OR ABORT `LikedPostEntity` SET `timestamp` = ?,`postId` = ? WHERE `postId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedPostEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postId);
        stmt.bindLong(3, value.postId);
      }
    };
  }

  @Override
  public void insert(LikedPostEntity entity) {
    // endTransaction in finally commits only if setTransactionSuccessful was reached. An exception
    // from insert therefore rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLikedPostEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<LikedPostEntity> entities) {
    // A single transaction covers every entity in the list, so one failing insert discards the
    // whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLikedPostEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(LikedPostEntity entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // The count comes from the adapter: 1 when a row with this postId existed, 0 otherwise.
      _total += __deletionAdapterOfLikedPostEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<LikedPostEntity> entities) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // The per-entity deletes are added up, so a list holding one postId twice counts that row
      // once, because the second delete finds nothing.
      _total += __deletionAdapterOfLikedPostEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(LikedPostEntity entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Yields 0 when no row has this postId. An update never creates a row.
      _total += __updateAdapterOfLikedPostEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LikedPostEntity> fetchAll() {
    final String query = "SELECT * FROM LikedPostEntity";
    // No arguments are bound. The statement is released only after the cursor closes, in finally.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
    final Cursor _cursor = __db.query(statement);
    try {
      final int _cursorIndexOfTimetamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow("postId");
      final List<LikedPostEntity> _result = new ArrayList<LikedPostEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikedPostEntity _item;
        // Each row gives a new entity with only timestamp and postId set, so liked is false.
        _item = new LikedPostEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimetamp);
        _item.postId = _cursor.getLong(_cursorIndexOfPostId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      statement.release();
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery sql) {
    final Cursor _cursor = __db.query(sql);
    try {
      // Reads column 0 of the first row as an int, and falls back to 0 when the cursor is empty.
      if(_cursor.moveToFirst()) {
        final int _result;
        _result = _cursor.getInt(0);
        return _result;
      }
      return 0;
    } finally {
      _cursor.close();
    }
  }
}
