/*
 * Persists UploadFileSegment objects in the UploadFileSegment table. The constructor builds three
 * entity adapters and one shared delete statement, once per DAO. Each write method then runs its
 * adapter inside a transaction that commits only after setTransactionSuccessful, so an exception
 * rolls the write back. Rows are identified by operationId plus filePath, the composite key the
 * 5-to-6 migration creates. getUploadFileSegment reads one row back by that pair, mapping columns
 * by name.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.List;

public class UploadFileDao_Impl extends UploadFileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUploadFileSegment;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUploadFileSegment;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUploadFileSegment;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public UploadFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadFileSegment = new EntityInsertionAdapter<UploadFileSegment>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a segment whose operationId and filePath already exist
        // overwrites the old row instead of failing, so re-saving a segment needs no prior delete.
        return "INSERT OR REPLACE INTO `UploadFileSegment`(`operationId`,`filePath`,`fileSize`,`uploadSize`,`uploadId`,`uploadSign`,`uploadIndex`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileSegment value) {
        // Placeholders are 1-based and follow the column order of the INSERT. String fields bind
        // NULL when unset, while the long and int fields always bind their primitive value.
        if (value.operationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
        stmt.bindLong(3, value.fileSize);
        stmt.bindLong(4, value.uploadSize);
        if (value.uploadId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.uploadId);
        }
        if (value.uploadSign == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.uploadSign);
        }
        stmt.bindLong(7, value.uploadIndex);
      }
    };
    this.__deletionAdapterOfUploadFileSegment = new EntityDeletionOrUpdateAdapter<UploadFileSegment>(__db) {
      @Override
      public String createQuery() {
        // Only the key pair is bound, so the other fields of the passed segment play no part. A
        // null key binds NULL, which matches no row because NULL = NULL is not true in SQL.
        return "DELETE FROM `UploadFileSegment` WHERE `operationId` = ? AND `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileSegment value) {
        if (value.operationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
      }
    };
    this.__updateAdapterOfUploadFileSegment = new EntityDeletionOrUpdateAdapter<UploadFileSegment>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement. The WHERE clause reuses the
        // segment's own key, so the update rewrites the other columns of that row but cannot move
        // it to a new key.
        return "UPDATE OR ABORT `UploadFileSegment` SET `operationId` = ?,`filePath` = ?,`fileSize` = ?,`uploadSize` = ?,`uploadId` = ?,`uploadSign` = ?,`uploadIndex` = ? WHERE `operationId` = ? AND `filePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadFileSegment value) {
        if (value.operationId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
        stmt.bindLong(3, value.fileSize);
        stmt.bindLong(4, value.uploadSize);
        if (value.uploadId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.uploadId);
        }
        if (value.uploadSign == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.uploadSign);
        }
        stmt.bindLong(7, value.uploadIndex);
        // The same key values are bound again, this time for placeholders 8 and 9 of the WHERE
        // clause.
        if (value.operationId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.operationId);
        }
        if (value.filePath == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.filePath);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every segment of one operation regardless of filePath. The statement is compiled
        // once and reused through acquire and release.
        final String _query = "DELETE FROM UploadFileSegment WHERE operationId =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UploadFileSegment entity) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadFileSegment.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<UploadFileSegment> entities) {
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so a failure partway leaves none of the
      // list inserted.
      __insertionAdapterOfUploadFileSegment.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final UploadFileSegment entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the DELETE affected: 1 when the key pair exists, 0
      // otherwise.
      _total +=__deletionAdapterOfUploadFileSegment.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<UploadFileSegment> entities) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the delete once per entity and sums the counts. For three segments of
      // which two exist, the result is 2.
      _total +=__deletionAdapterOfUploadFileSegment.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final UploadFileSegment entity) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 0 when no row has this key, since UPDATE never inserts.
      _total +=__updateAdapterOfUploadFileSegment.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String operationId) {
    // The statement is released in the finally block after endTransaction, so it goes back to the
    // shared slot even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      if (operationId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, operationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public UploadFileSegment getUploadFileSegment(final String operationId, final String filePath) {
    // LIMIT 1 plus moveToFirst yield at most one segment. Null comes back when the pair is absent
    // or when either argument is null.
    final String _sql = "SELECT * FROM UploadFileSegment WHERE operationId =? AND filePath=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (operationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, operationId);
    }
    _argIndex = 2;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name. A column missing from the result throws
      // IllegalArgumentException instead of reading a wrong index.
      final int _cursorIndexOfOperationId = _cursor.getColumnIndexOrThrow("operationId");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      final int _cursorIndexOfUploadSize = _cursor.getColumnIndexOrThrow("uploadSize");
      final int _cursorIndexOfUploadId = _cursor.getColumnIndexOrThrow("uploadId");
      final int _cursorIndexOfUploadSign = _cursor.getColumnIndexOrThrow("uploadSign");
      final int _cursorIndexOfUploadIndex = _cursor.getColumnIndexOrThrow("uploadIndex");
      final UploadFileSegment _result;
      if(_cursor.moveToFirst()) {
        _result = new UploadFileSegment();
        _result.operationId = _cursor.getString(_cursorIndexOfOperationId);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        // uploadSize and uploadIndex are int fields, so they are read with getInt, while fileSize
        // uses getLong.
        _result.uploadSize = _cursor.getInt(_cursorIndexOfUploadSize);
        _result.uploadId = _cursor.getString(_cursorIndexOfUploadId);
        _result.uploadSign = _cursor.getString(_cursorIndexOfUploadSign);
        _result.uploadIndex = _cursor.getInt(_cursorIndexOfUploadIndex);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
