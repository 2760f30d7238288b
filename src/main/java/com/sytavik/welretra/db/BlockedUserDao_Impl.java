/*
 * Stores and reads blocked-user rows in the BlockedUserEntity table through a RoomDatabase. The
 * constructor builds one insert adapter, one delete adapter, one update adapter and a shared
 * delete-all statement, and every public method then uses them. Each write runs inside its own
 * transaction: begin, do the work, mark it successful, and end it in a finally block. If the work
 * throws, the transaction is never marked successful, so ending it rolls the changes back. The
 * read methods return results straight from a cursor and always close it.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BlockedUserDao_Impl extends BlockedUserDao {
  private final RoomDatabase __db;

  /**
   * The insert adapter uses INSERT OR REPLACE, so inserting a userId that already exists replaces
   * the old row. Only timestamp and userId are bound, so the blocked flag is not stored by this
   * DAO.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBlockedUserEntity;

  /**
   * Deletes match on userId alone, so a passed entity removes its row whatever its timestamp is.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBlockedUserEntity;

  /**
   * The update binds userId twice, once as the new value and once in the WHERE clause, so a row is
   * always found by its own id. OR ABORT stops the statement if it hits a constraint conflict.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBlockedUserEntity;

  /**
   * One compiled DELETE is shared between calls: acquire hands it out, and release must follow or
   * the statement is not returned for reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BlockedUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlockedUserEntity = new EntityInsertionAdapter<BlockedUserEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BlockedUserEntity`(`timestamp`,`userId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUserEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userId);
      }
    };
    this.__deletionAdapterOfBlockedUserEntity = new EntityDeletionOrUpdateAdapter<BlockedUserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BlockedUserEntity` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUserEntity value) {
        stmt.bindLong(1, value.userId);
      }
    };
    this.__updateAdapterOfBlockedUserEntity = new EntityDeletionOrUpdateAdapter<BlockedUserEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `BlockedUserEntity` SET `timestamp` = ?,`userId` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedUserEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userId);
        stmt.bindLong(3, value.userId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BlockedUserEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(BlockedUserEntity user) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedUserEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<BlockedUserEntity> users) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedUserEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(BlockedUserEntity user) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the DELETE changed, so an entity with no matching row gives
      // 0.
      _total +=__deletionAdapterOfBlockedUserEntity.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<BlockedUserEntity> filterBlocked) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per list element and adds up the counts, so two ids of
      // which one exists return 1.
      _total +=__deletionAdapterOfBlockedUserEntity.handleMultiple(filterBlocked);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(BlockedUserEntity blockedUser) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfBlockedUserEntity.handle(blockedUser);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Each row is removed in one statement, and the change count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back only after the transaction has ended, whether the delete succeeded
      // or threw.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Long> fetchAll() {
    final String _sql = "SELECT userId FROM BlockedUserEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getCount sizes the list up front; rows are still added one by one as the cursor moves.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL column becomes a null Long, so the list can hold nulls next to real ids.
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
      _statement.release();
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      final int _result;
      // Only the first column of the first row is read; a query with no rows yields 0 instead of
      // throwing.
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
