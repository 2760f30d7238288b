/*
 * Room-backed implementation of the per-user permission store, in which deletes, updates and
 * lookups all find rows by userid. The constructor builds insert, delete and update adapters and
 * one shared delete-by-id statement around the given RoomDatabase. Every write call reuses them
 * inside a transaction that rolls back if the statement throws. The array and list lookups build
 * their SQL on each call with one placeholder per id, and updateTime compiles a fresh statement on
 * each call to give many users one timestamp. Each read closes its cursor and releases its pooled
 * query in finally.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class IMOtherSideUserPermissionDao_Impl extends IMOtherSideUserPermissionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfIMOtherSideUserPermissionEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIMOtherSideUserPermissionEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfIMOtherSideUserPermissionEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public IMOtherSideUserPermissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIMOtherSideUserPermissionEntity = new EntityInsertionAdapter<IMOtherSideUserPermissionEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with an existing key overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `IMOtherSideUserPermissionEntity`(`timestamp`,`userid`,`permissioncode`,`permissioninfo`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMOtherSideUserPermissionEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.permissioncode);
        // A null permissioninfo is bound as SQL NULL, so bindString is never given null.
        if (value.permissioninfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.permissioninfo);
        }
      }
    };
    this.__deletionAdapterOfIMOtherSideUserPermissionEntity = new EntityDeletionOrUpdateAdapter<IMOtherSideUserPermissionEntity>(__db) {
      @Override
      public String createQuery() {
        // Deleting by entity matches on userid alone, so the object's code, info and timestamp are
        // ignored.
        return "DELETE FROM `IMOtherSideUserPermissionEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMOtherSideUserPermissionEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__updateAdapterOfIMOtherSideUserPermissionEntity = new EntityDeletionOrUpdateAdapter<IMOtherSideUserPermissionEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint clash aborts this statement and throws, and the surrounding
        // transaction then rolls back.
        return "UPDATE OR ABORT `IMOtherSideUserPermissionEntity` SET `timestamp` = ?,`userid` = ?,`permissioncode` = ?,`permissioninfo` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMOtherSideUserPermissionEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.permissioncode);
        if (value.permissioninfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.permissioninfo);
        }
        // userid is bound again as the WHERE key, matching the value set at index 2, so an update
        // cannot move a row to another user.
        stmt.bindLong(5, value.userid);
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from IMOtherSideUserPermissionEntity where userid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(IMOtherSideUserPermissionEntity object) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfIMOtherSideUserPermissionEntity.insert(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<IMOtherSideUserPermissionEntity> list) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfIMOtherSideUserPermissionEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(IMOtherSideUserPermissionEntity object) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is 0 when the userid is not stored.
      _total += __deletionAdapterOfIMOtherSideUserPermissionEntity.handle(object);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<IMOtherSideUserPermissionEntity> list) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple deletes each element in turn and sums the counts. Because they share one
      // transaction, a failure on any element undoes all of them.
      _total += __deletionAdapterOfIMOtherSideUserPermissionEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(IMOtherSideUserPermissionEntity object) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows whose userid matched, and 0 means nothing changed.
      _total += __updateAdapterOfIMOtherSideUserPermissionEntity.handle(object);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByID(long id) {
    // The statement is shared between calls. It is released in finally, after endTransaction, so
    // that other callers can acquire it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // The number of rows deleted, which is 0 if the userid was absent.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public List<IMOtherSideUserPermissionEntity> fetchAll() {
    final String _sql = "select * from IMOtherSideUserPermissionEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfPermissioncode = _cursor.getColumnIndexOrThrow("permissioncode");
      final int _cursorIndexOfPermissioninfo = _cursor.getColumnIndexOrThrow("permissioninfo");
      // The list is sized to the cursor's row count so it does not grow while it fills.
      final List<IMOtherSideUserPermissionEntity> _result = new ArrayList<IMOtherSideUserPermissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMOtherSideUserPermissionEntity _item;
        _item = new IMOtherSideUserPermissionEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        // permissioncode is read with getInt to match its int field, while the other numeric
        // columns are read as long.
        _item.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        _item.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IMOtherSideUserPermissionEntity> fetchByIDs(long[] ids) {
    // The SQL is built at call time because the number of placeholders depends on the input. For
    // ids {4, 9, 12}, the text ends in "userid in (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from IMOtherSideUserPermissionEntity where userid in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the id count because the query has no other parameters, and it
    // sizes the pooled query.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite parameters are 1-based, so ids[0] binds to index 1 and ids[2] to index 3.
    int _argIndex = 1;
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfPermissioncode = _cursor.getColumnIndexOrThrow("permissioncode");
      final int _cursorIndexOfPermissioninfo = _cursor.getColumnIndexOrThrow("permissioninfo");
      // There is no ORDER BY, so results need not follow the order of ids. An id with no stored
      // row adds nothing, and a repeated id does not repeat the row.
      final List<IMOtherSideUserPermissionEntity> _result = new ArrayList<IMOtherSideUserPermissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMOtherSideUserPermissionEntity _item_1;
        _item_1 = new IMOtherSideUserPermissionEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        _item_1.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IMOtherSideUserPermissionEntity> fetchByListID(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from IMOtherSideUserPermissionEntity where userid in (");
    // ids must not be null, because its size sets the number of placeholders.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as SQL NULL, which an IN comparison never matches, so it adds no
      // rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfPermissioncode = _cursor.getColumnIndexOrThrow("permissioncode");
      final int _cursorIndexOfPermissioninfo = _cursor.getColumnIndexOrThrow("permissioninfo");
      final List<IMOtherSideUserPermissionEntity> _result = new ArrayList<IMOtherSideUserPermissionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMOtherSideUserPermissionEntity _item_1;
        _item_1 = new IMOtherSideUserPermissionEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        _item_1.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public IMOtherSideUserPermissionEntity fetchByID(long id) {
    final String _sql = "select * from IMOtherSideUserPermissionEntity where userid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfPermissioncode = _cursor.getColumnIndexOrThrow("permissioncode");
      final int _cursorIndexOfPermissioninfo = _cursor.getColumnIndexOrThrow("permissioninfo");
      final IMOtherSideUserPermissionEntity _result;
      // Only the first matching row is read. When no row has this userid, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new IMOtherSideUserPermissionEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.userid = _cursor.getLong(_cursorIndexOfUserid);
        _result.permissioncode = _cursor.getInt(_cursorIndexOfPermissioncode);
        _result.permissioninfo = _cursor.getString(_cursorIndexOfPermissioninfo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateTime(long time, List<Long> ids) {
    // For time T and ids [5, 7], the text becomes "update ... SET timestamp = ? where userid in
    // (?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("update IMOtherSideUserPermissionEntity SET timestamp = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where userid in (");
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    String _sql = _stringBuilder.toString();
    // A new statement is compiled on each call because the number of placeholders changes with
    // ids.
    SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    // Index 1 holds the time, so the ids start at 2. In the [5, 7] example they bind to indexes 2
    // and 3.
    _argIndex = 2;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; the SQL is built and bound before it begins.
    __db.beginTransaction();
    try {
      // The number of rows changed. Listed users that have no stored row are simply not counted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery _sqlQuery) {
    final Cursor _cursor = __db.query(_sqlQuery);
    try {
      // Returns the first column of the first row as an int, or 0 when there are no rows.
      return _cursor.moveToFirst()? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
    }
  }
}
