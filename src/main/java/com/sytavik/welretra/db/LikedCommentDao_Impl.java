/*
 * Implements LikedCommentDao on a RoomDatabase with three statement adapters that the constructor
 * builds once. Each write runs one of these adapters inside a transaction. Rows of
 * LikedCommentEntity hold only timestamp and commentId, and delete and update match rows on
 * commentId. fetchAll maps every row back to a new entity. executeQuery runs the raw SQL that
 * LimitTimestampDao builds, so pruning old likes also passes through this class.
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

public class LikedCommentDao_Impl extends LikedCommentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLikedCommentEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLikedCommentEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLikedCommentEntity;

  public LikedCommentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLikedCommentEntity = new EntityInsertionAdapter<LikedCommentEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that collides on a uniqueness constraint replaces the old row
        // instead of raising an error. bind fills the placeholders in column order: timestamp,
        // then commentId.
        return "INSERT OR REPLACE INTO `LikedCommentEntity`(`timestamp`,`commentId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedCommentEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.commentId);
      }
    };
    this.__deletionAdapterOfLikedCommentEntity = new EntityDeletionOrUpdateAdapter<LikedCommentEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LikedCommentEntity` WHERE `commentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedCommentEntity value) {
        stmt.bindLong(1, value.commentId);
      }
    };
    this.__updateAdapterOfLikedCommentEntity = new EntityDeletionOrUpdateAdapter<LikedCommentEntity>(__db) {
      @Override
      public String createQuery() {
        // The third placeholder gets the same commentId as the second, so the row is found by its
        // own id and only its timestamp really changes. OR ABORT makes a constraint violation fail
        // the statement.
        return "UPDATE OR ABORT `LikedCommentEntity` SET `timestamp` = ?,`commentId` = ? WHERE `commentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LikedCommentEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.commentId);
        stmt.bindLong(3, value.commentId);
      }
    };
  }

  @Override
  public void insert(LikedCommentEntity entity) {
    // If the insert throws before setTransactionSuccessful, the transaction is left unmarked and
    // endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLikedCommentEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<LikedCommentEntity> entities) {
    // The whole list shares one transaction, so if any row throws, none of the rows is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLikedCommentEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(LikedCommentEntity entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the DELETE removed, or 0 when no row has that commentId.
      _total += __deletionAdapterOfLikedCommentEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<LikedCommentEntity> entities) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the DELETE once per entity and adds up the removed rows, so an empty
      // list returns 0.
      _total += __deletionAdapterOfLikedCommentEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(LikedCommentEntity entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns the number of rows changed. It returns 0 when no row has the entity's commentId,
      // and in that case nothing is inserted.
      _total += __updateAdapterOfLikedCommentEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LikedCommentEntity> fetchAll() {
    final String query = "SELECT * FROM LikedCommentEntity";
    // The query takes zero bound arguments. release in finally returns the pooled statement after
    // the cursor is closed.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
    final Cursor _cursor = __db.query(statement);
    try {
      final int _cursorIndexOfTimetamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfCommentId = _cursor.getColumnIndexOrThrow("commentId");
      final List<LikedCommentEntity> _result = new ArrayList<LikedCommentEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LikedCommentEntity _item;
        // Only timestamp and commentId are read from the row, so liked stays false on every
        // fetched entity.
        _item = new LikedCommentEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimetamp);
        _item.commentId = _cursor.getLong(_cursorIndexOfCommentId);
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
      // Returns the first column of the first row as an int, or 0 when the query yields no rows,
      // as a DELETE does.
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
