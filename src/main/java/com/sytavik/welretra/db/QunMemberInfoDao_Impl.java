/*
 * Implements QunMemberInfoDao on a Room database by pairing each method with fixed SQL over the
 * QunMemberInfoEntity table, whose columns are userid, avatarurl, thumbavatarurl and nickname. The
 * constructor builds three entity adapters and two shared delete statements once, all against the
 * same RoomDatabase, so each method only binds values and runs one of them. Every write runs
 * inside a transaction that is marked successful only after its statement completes, so an
 * exception leaves the change rolled back. Delete and update locate rows by userid, and fetchAll
 * turns every row back into an entity.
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

public class QunMemberInfoDao_Impl implements QunMemberInfoDao {
  /**
   * The database that every adapter and shared statement is created against; all methods run their
   * SQL and transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a row that conflicts on a unique key is replaced instead of raising
   * an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfQunMemberInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQunMemberInfoEntity;

  /**
   * Matches the existing row by userid; UPDATE OR ABORT stops the statement on a constraint
   * conflict, and handle reports 0 when no row has that userid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfQunMemberInfoEntity;

  /**
   * Compiled once and reused through acquire and release; each caller releases what it acquired so
   * the next call can take the statement again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QunMemberInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQunMemberInfoEntity = new EntityInsertionAdapter<QunMemberInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `QunMemberInfoEntity`(`userid`,`avatarurl`,`thumbavatarurl`,`nickname`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberInfoEntity value) {
        // Bind positions must follow the column list in createQuery: userid at 1, then avatarurl,
        // thumbavatarurl and nickname at 2 to 4.
        stmt.bindLong(1, value.userid);
        // Null strings are bound as SQL NULL explicitly because Android's bindString rejects null.
        if (value.avatarurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbavatarurl);
        }
        if (value.nickname == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nickname);
        }
      }
    };
    this.__deletionAdapterOfQunMemberInfoEntity = new EntityDeletionOrUpdateAdapter<QunMemberInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QunMemberInfoEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberInfoEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__updateAdapterOfQunMemberInfoEntity = new EntityDeletionOrUpdateAdapter<QunMemberInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `QunMemberInfoEntity` SET `userid` = ?,`avatarurl` = ?,`thumbavatarurl` = ?,`nickname` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunMemberInfoEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.avatarurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.thumbavatarurl);
        }
        if (value.nickname == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nickname);
        }
        // Position 5 is the WHERE key and holds the same userid as position 1, so an update can
        // rewrite the three strings but never moves a row to a different userid.
        stmt.bindLong(5, value.userid);
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberInfoEntity where userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from QunMemberInfoEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QunMemberInfoEntity e) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQunMemberInfoEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<QunMemberInfoEntity> e) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any entity also undoes the
      // entities written before it.
      __insertionAdapterOfQunMemberInfoEntity.insert(e);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final QunMemberInfoEntity e) {
    // _total takes the affected-row count from handle: 1 when a row with this userid was removed,
    // 0 when none matched.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfQunMemberInfoEntity.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<QunMemberInfoEntity> e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple adds up the per-entity counts; for example, three entities of which only
      // two exist in the table give 2.
      _total +=__deletionAdapterOfQunMemberInfoEntity.handleMultiple(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final QunMemberInfoEntity e) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns 1 when a row with this userid was rewritten and 0 when there was none, so a zero
      // result means nothing was stored.
      _total +=__updateAdapterOfQunMemberInfoEntity.handle(e);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByID(final long userid) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    __db.beginTransaction();
    try {
       int _tempCount;
       int _argIndex = 1;
      _stmt.bindLong(_argIndex, userid);
      // Number of rows removed, 0 when no row has this userid.
      _tempCount = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _tempCount;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
       int _tempCount;
      // With no WHERE clause every row is removed, and the count of removed rows is returned.
      _tempCount = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _tempCount;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<QunMemberInfoEntity> fetchAll() {
    final String _sql = "select * from QunMemberInfoEntity";
    // Zero bind arguments because the query has no placeholders; the pooled query object is
    // released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // instead of filling fields from the wrong column.
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfAvatarurl = _cursor.getColumnIndexOrThrow("avatarurl");
      final int _cursorIndexOfThumbavatarurl = _cursor.getColumnIndexOrThrow("thumbavatarurl");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      // Presized to the row count; an empty table gives an empty list, not null.
      final List<QunMemberInfoEntity> _result = new ArrayList<QunMemberInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QunMemberInfoEntity _item;
        _item = new QunMemberInfoEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        // NULL columns come back as null strings, so any of the three string fields may be null.
        _item.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteByIDs(final List<Long> userids) {
    // The IN list is built per call because its length follows the input: for userids [5, 9, 12]
    // the SQL becomes delete from QunMemberInfoEntity where userid in (?,?,?).
    StringBuilder _builder = StringUtil.newStringBuilder();
    _builder.append("delete from QunMemberInfoEntity where userid in (");
    StringUtil.appendPlaceholders(_builder, userids.size());
    _builder.append(")");
    final String _sql = _builder.toString();
    // Compiled fresh on each call because the placeholder count changes between calls, so it
    // cannot be one of the shared statements.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : userids) {
      // A null element is bound as SQL NULL, and userid IN (NULL) is never true, so that element
      // removes no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction starts; only the execution runs inside it.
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
