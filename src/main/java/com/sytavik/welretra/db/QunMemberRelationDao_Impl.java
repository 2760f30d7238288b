/*
 * Implements QunMemberRelationDao over a two-column table linking a qunid to a userid, where the
 * delete and update adapters identify a row by both values together. The constructor prepares
 * insert, delete and update adapters plus three shared delete statements; the shared ones are
 * acquired, bound, run and released by their methods. Every write runs in a transaction on the
 * shared RoomDatabase that is marked successful only after its statement completes, while the
 * three fetch methods read without a transaction and close their cursor in finally.
 * fetchMembersByQunID and fetchQunsByMemberID read the link in its two directions: users of one
 * qun, and quns of one user.
 */
package com.sytavik.welretra.db;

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

public class QunMemberRelationDao_Impl implements QunMemberRelationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfQunMemberRelationEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQunMemberRelationEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfQunMemberRelationEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByQunID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPairID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QunMemberRelationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a pair that conflicts on a unique key replaces the stored row rather
    // than raising an error.
    this.__insertionAdapterOfQunMemberRelationEntity = new EntityInsertionAdapter<QunMemberRelationEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `QunMemberRelationEntity`(`qunid`,`userid`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberRelationEntity value) {
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.userid);
      }
    };
    this.__deletionAdapterOfQunMemberRelationEntity = new EntityDeletionOrUpdateAdapter<QunMemberRelationEntity>(__db) {
      @Override
      public String createQuery() {
        // Both columns must match, so removing one membership never touches the same user's rows
        // in other quns.
        return "DELETE FROM `QunMemberRelationEntity` WHERE `qunid` = ? AND `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberRelationEntity value) {
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.userid);
      }
    };
    this.__updateAdapterOfQunMemberRelationEntity = new EntityDeletionOrUpdateAdapter<QunMemberRelationEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `QunMemberRelationEntity` SET `qunid` = ?,`userid` = ? WHERE `qunid` = ? AND `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberRelationEntity value) {
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.userid);
        // Positions 3 and 4 repeat the SET values, so the row keeps its pair; the returned count
        // only shows whether that pair existed (1) or not (0).
        stmt.bindLong(3, value.qunid);
        stmt.bindLong(4, value.userid);
      }
    };
    this.__preparedStmtOfDeleteByQunID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every member link of one qun in a single statement.
        final String _query = "delete from QunMemberRelationEntity where qunid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPairID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Runs the same SQL as the delete adapter, but takes the two ids directly instead of an
        // entity.
        final String _query = "delete from QunMemberRelationEntity where qunid = ? and userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberRelationEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QunMemberRelationEntity e) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfQunMemberRelationEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<QunMemberRelationEntity> e) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfQunMemberRelationEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final QunMemberRelationEntity e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfQunMemberRelationEntity.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<QunMemberRelationEntity> e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfQunMemberRelationEntity.handleMultiple(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final QunMemberRelationEntity e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfQunMemberRelationEntity.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByQunID(final long qunid) {
    // Acquired before the transaction and released after it in finally; returns rows removed, for
    // example 4 for a qun with four members and 0 for an unknown qunid.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByQunID.acquire();
    __db.beginTransaction();
    try {
       int _tempCount;
       int _argIndex = 1;
      _stmt.bindLong(_argIndex, qunid);
      _tempCount = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _tempCount;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByQunID.release(_stmt);
    }
  }

  @Override
  public int deleteByPairID(final long qunid, final long userid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPairID.acquire();
    __db.beginTransaction();
    try {
       int _tempCount;
       int _argIndex = 1;
      _stmt.bindLong(_argIndex, qunid);
      // Indexes follow the placeholder order in the SQL: qunid at 1, userid at 2. Swapping them
      // would delete a different pair or nothing.
      _argIndex = 2;
      _stmt.bindLong(_argIndex, userid);
      _tempCount = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _tempCount;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPairID.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
       int _tempCount;
      // No WHERE clause, so every link is removed and the count of removed rows is returned.
      _tempCount = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _tempCount;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<QunMemberRelationEntity> fetchAll() {
    final String _sql = "select * from QunMemberRelationEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfQunid = _cursor.getColumnIndexOrThrow("qunid");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      // Presized to the row count; an empty table gives an empty list.
      final List<QunMemberRelationEntity> _result = new ArrayList<QunMemberRelationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QunMemberRelationEntity _item;
        final long _tmpQunid;
        _tmpQunid = _cursor.getLong(_cursorIndexOfQunid);
        final long _tmpUserid;
        _tmpUserid = _cursor.getLong(_cursorIndexOfUserid);
        // Built through the two-argument constructor with the values just read, since this entity
        // sets its fields there.
        _item = new QunMemberRelationEntity(_tmpQunid,_tmpUserid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> fetchMembersByQunID(final long qunid) {
    // Selects only userid, so the value is read from column 0 instead of by name.
    final String _sql = "select userid from QunMemberRelationEntity where qunid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, qunid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL userid becomes a null element, which would throw NullPointerException if a caller
        // unboxes it to long.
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
  public List<Long> fetchQunsByMemberID(final long userid) {
    // Mirror of fetchMembersByQunID: filters on userid and returns each matching qunid, or an
    // empty list for a user in no qun.
    final String _sql = "select qunid from QunMemberRelationEntity where userid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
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
  public int deleteByID(final long qunid, final long[] userids) {
    // The SQL is built per call: for qunid 7 and userids {3, 4} it ends where qunid = ? and userid
    // in (?,?), and binding puts 7 at index 1, 3 at 2 and 4 at 3.
    StringBuilder _builder = StringUtil.newStringBuilder();
    _builder.append("delete from QunMemberRelationEntity where qunid = ");
    _builder.append("?");
    _builder.append(" and userid in (");
    // userids must be non-null because its length is read here to set the placeholder count.
    StringUtil.appendPlaceholders(_builder, userids.length);
    _builder.append(")");
    final String _sql = _builder.toString();
    // Compiled fresh on each call because the placeholder count varies, so it is not a shared
    // statement.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, qunid);
    // User ids start at index 2 because index 1 holds qunid.
    _argIndex = 2;
    for (long _item : userids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Binding is already done; only the execution runs inside the transaction, which rolls back if
    // it throws.
    __db.beginTransaction();
    try {
       int _tempCount;
      _tempCount = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _tempCount;
    } finally {
      __db.endTransaction();
    }
  }
}
