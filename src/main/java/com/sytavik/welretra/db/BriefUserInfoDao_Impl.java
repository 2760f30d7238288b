/*
 * Reads and writes BriefUserInfoEntity rows (timestamp, userid, viplevel, nickname and two avatar
 * URLs) through a RoomDatabase. The constructor prepares insert, delete and update adapters plus a
 * shared delete-by-id statement. Every write method wraps its statement in a begin / mark
 * successful / end transaction, so if it throws the changes roll back. The read methods build or
 * acquire a RoomSQLiteQuery, bind ids, and copy each cursor row into a new entity by column name.
 * The list-based methods build their IN clause at run time with one placeholder per id.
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
public class BriefUserInfoDao_Impl extends BriefUserInfoDao {
  private final RoomDatabase __db;

  /**
   * The insert uses INSERT OR REPLACE, so a row whose key already exists is replaced.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBriefUserInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBriefUserInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBriefUserInfoEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  public BriefUserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBriefUserInfoEntity = new EntityInsertionAdapter<BriefUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BriefUserInfoEntity`(`timestamp`,`userid`,`viplevel`,`nickname`,`avatarurl`,`thumbavatarurl`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BriefUserInfoEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.viplevel);
        // Each of the three string columns is bound as SQL NULL when its field is null, because
        // bindString cannot take null.
        if (value.nickname == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nickname);
        }
        if (value.avatarurl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.thumbavatarurl);
        }
      }
    };
    // A delete matches only on userid, so the other field values of the passed entity do not
    // affect which row is removed.
    this.__deletionAdapterOfBriefUserInfoEntity = new EntityDeletionOrUpdateAdapter<BriefUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BriefUserInfoEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BriefUserInfoEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__updateAdapterOfBriefUserInfoEntity = new EntityDeletionOrUpdateAdapter<BriefUserInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: six for the new values and a seventh for the WHERE key. Conflicts
        // abort the statement.
        return "UPDATE OR ABORT `BriefUserInfoEntity` SET `timestamp` = ?,`userid` = ?,`viplevel` = ?,`nickname` = ?,`avatarurl` = ?,`thumbavatarurl` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BriefUserInfoEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.userid);
        stmt.bindLong(3, value.viplevel);
        if (value.nickname == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.nickname);
        }
        if (value.avatarurl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.avatarurl);
        }
        if (value.thumbavatarurl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.thumbavatarurl);
        }
        // The seventh parameter is the same userid used in SET, so the update always targets the
        // row with the entity's current id.
        stmt.bindLong(7, value.userid);
      }
    };
    // Shared compiled DELETE that is reused between deleteByID calls. Each acquire must be matched
    // by a release.
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from BriefUserInfoEntity where userid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(BriefUserInfoEntity user) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBriefUserInfoEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<BriefUserInfoEntity> users) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBriefUserInfoEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(BriefUserInfoEntity user) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // The returned total is the number of rows the DELETE changed, so it is 0 when no row has
      // this userid.
      _total +=__deletionAdapterOfBriefUserInfoEntity.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<BriefUserInfoEntity> users) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple deletes each entity in turn and sums the counts; every delete shares the
      // one transaction.
      _total +=__deletionAdapterOfBriefUserInfoEntity.handleMultiple(users);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(BriefUserInfoEntity user) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, which is 0 if no row has the entity's userid.
      _total +=__updateAdapterOfBriefUserInfoEntity.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByID(long userid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The statement is reused, so binding parameter 1 again replaces whatever an earlier call
      // left there.
      _stmt.bindLong(_argIndex, userid);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released in finally, after the transaction ends, so it is returned even
      // when the delete throws.
      __preparedStmtOfDeleteByID.release(_stmt);
    }
  }

  @Override
  public List<BriefUserInfoEntity> fetchAll() {
    final String _sql = "select * from BriefUserInfoEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the query result lacks a column,
      // rather than returning -1.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfAvatarurl = _cursor.getColumnIndexOrThrow("avatarurl");
      final int _cursorIndexOfThumbavatarurl = _cursor.getColumnIndexOrThrow("thumbavatarurl");
      // The list is sized from getCount, then filled in cursor order, one new entity per row.
      final List<BriefUserInfoEntity> _result = new ArrayList<BriefUserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BriefUserInfoEntity _item;
        _item = new BriefUserInfoEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        // getString returns null for a NULL column, so nullable strings round-trip as null.
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BriefUserInfoEntity> fetchByIDs(long[] userids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from BriefUserInfoEntity where userid in (");
    // The placeholder count follows the array length; for example, ids {5, 9} give "where userid
    // in (?,?)" with 5 bound to index 1 and 9 to index 2.
    final int _inputSize = userids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count passed to acquire must match the number of placeholders bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // SQL parameter indexes start at 1, so _argIndex begins at 1 and moves up by one for each id.
    for (long _item : userids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfAvatarurl = _cursor.getColumnIndexOrThrow("avatarurl");
      final int _cursorIndexOfThumbavatarurl = _cursor.getColumnIndexOrThrow("thumbavatarurl");
      final List<BriefUserInfoEntity> _result = new ArrayList<BriefUserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BriefUserInfoEntity _item_1;
        _item_1 = new BriefUserInfoEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _item_1.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item_1.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item_1.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BriefUserInfoEntity> fetchByListID(List<Long> userids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from BriefUserInfoEntity where userid in (");
    // This is the same dynamic IN clause as fetchByIDs, sized from the list instead of an array.
    final int _inputSize = userids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : userids) {
      // A null element is bound as SQL NULL, and userid IN compares it to nothing, so it matches
      // no row.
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
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfAvatarurl = _cursor.getColumnIndexOrThrow("avatarurl");
      final int _cursorIndexOfThumbavatarurl = _cursor.getColumnIndexOrThrow("thumbavatarurl");
      final List<BriefUserInfoEntity> _result = new ArrayList<BriefUserInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BriefUserInfoEntity _item_1;
        _item_1 = new BriefUserInfoEntity();
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item_1.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _item_1.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item_1.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _item_1.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BriefUserInfoEntity fetchByID(long userid) {
    // The query is by userid; only the first row the cursor returns is used.
    final String _sql = "select * from BriefUserInfoEntity where userid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfAvatarurl = _cursor.getColumnIndexOrThrow("avatarurl");
      final int _cursorIndexOfThumbavatarurl = _cursor.getColumnIndexOrThrow("thumbavatarurl");
      final BriefUserInfoEntity _result;
      // An empty cursor makes this return null instead of throwing, so callers must check for a
      // missing user.
      if(_cursor.moveToFirst()) {
        _result = new BriefUserInfoEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.userid = _cursor.getLong(_cursorIndexOfUserid);
        _result.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.avatarurl = _cursor.getString(_cursorIndexOfAvatarurl);
        _result.thumbavatarurl = _cursor.getString(_cursorIndexOfThumbavatarurl);
      } else {
        // Reached when no row has the given userid.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateTime(long timestamp, List<Long> userIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Parameter 1 is the new timestamp, and the id placeholders follow it in the IN list.
    _stringBuilder.append("update BriefUserInfoEntity SET timestamp = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" where userid in (");
    final int _inputSize = userIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL is compiled directly because its length depends on how many ids are passed.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    // Ids start at index 2; for example, three ids fill indexes 2, 3 and 4.
    _argIndex = 2;
    for (Long _item : userIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The values are bound before the transaction begins, and only the execute step runs inside
    // it.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      final int _result;
      // Reads the first column of the first row as an int, or returns 0 when the query yields no
      // rows.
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
