/*
 * Persists UserRecordEntity key-value pairs in the UserRecordEntity table, matched by recordKey.
 * Three adapters built in the constructor supply the insert, delete and update SQL. Each write
 * method runs its adapter inside a transaction that rolls back if the adapter throws. get reads
 * one row by key and returns null when none matches.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.List;

public class UserRecordDao_Impl extends UserRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserRecordEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserRecordEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserRecordEntity;

  public UserRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserRecordEntity = new EntityInsertionAdapter<UserRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // On a key conflict, the existing row is replaced instead of the insert failing, so insert
        // can overwrite a stored value.
        return "INSERT OR REPLACE INTO `UserRecordEntity`(`recordKey`,`recordValue`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecordEntity value) {
        if (value.recordKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordKey);
        }
        if (value.recordValue == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.recordValue);
        }
      }
    };
    this.__deletionAdapterOfUserRecordEntity = new EntityDeletionOrUpdateAdapter<UserRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // Only recordKey is bound, so the value of the passed entity plays no part in which row is
        // deleted.
        return "DELETE FROM `UserRecordEntity` WHERE `recordKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecordEntity value) {
        if (value.recordKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordKey);
        }
      }
    };
    this.__updateAdapterOfUserRecordEntity = new EntityDeletionOrUpdateAdapter<UserRecordEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 3 repeats recordKey for the WHERE clause. Update therefore changes only
        // recordValue of an existing row and returns 0 when the key is absent.
        return "UPDATE OR ABORT `UserRecordEntity` SET `recordKey` = ?,`recordValue` = ? WHERE `recordKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserRecordEntity value) {
        if (value.recordKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.recordKey);
        }
        if (value.recordValue == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.recordValue);
        }
        if (value.recordKey == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.recordKey);
        }
      }
    };
  }

  @Override
  public void insert(final UserRecordEntity entity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserRecordEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<UserRecordEntity> entities) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so an exception on any element undoes the
      // earlier ones.
      __insertionAdapterOfUserRecordEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UserRecordEntity entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfUserRecordEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<UserRecordEntity> entities) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Affected counts are summed across the entities. With keys a and b present once each and c
      // absent, the result is 2.
      _total +=__deletionAdapterOfUserRecordEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final UserRecordEntity entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfUserRecordEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserRecordEntity get(final String recordKey) {
    // The query has no LIMIT, but only the first row is mapped. A null recordKey binds NULL, which
    // matches no row, so get returns null.
    final String _sql = "SELECT * FROM UserRecordEntity WHERE recordKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (recordKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordKey);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are resolved by name, so a missing column throws before any row is read.
      final int _cursorIndexOfRecordKey = _cursor.getColumnIndexOrThrow("recordKey");
      final int _cursorIndexOfRecordValue = _cursor.getColumnIndexOrThrow("recordValue");
      final UserRecordEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new UserRecordEntity();
        _result.recordKey = _cursor.getString(_cursorIndexOfRecordKey);
        _result.recordValue = _cursor.getString(_cursorIndexOfRecordValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
