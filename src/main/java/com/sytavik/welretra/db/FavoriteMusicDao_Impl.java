/*
 * Implements the MusicInfoEntity DAO on the MusicInfoEntity table, using Room adapters and
 * reusable statements built once in the constructor. Each write method opens a transaction on the
 * shared RoomDatabase, runs one adapter or statement, marks success and ends the transaction in
 * finally. If anything throws before success is marked, the write is rolled back. Shared
 * statements are acquired before and released after each use. fetchAll maps each cursor row back
 * into a new entity, newest createtime first.
 */
package com.sytavik.welretra.db;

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
public class FavoriteMusicDao_Impl extends FavoriteMusicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMusicInfoEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMusicInfoEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMusicInfoEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClean;

  public FavoriteMusicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means an entity that conflicts with an existing row replaces that row
    // instead of aborting the insert.
    this.__insertionAdapterOfMusicInfoEntity = new EntityInsertionAdapter<MusicInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MusicInfoEntity`(`musicid`,`title`,`description`,`musicurl`,`duration`,`musicnickname`,`musicuserid`,`imageurl`,`status`,`isfavorite`,`createtime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicInfoEntity value) {
        stmt.bindLong(1, value.musicid);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        if (value.musicurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.musicurl);
        }
        if (value.duration == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.duration);
        }
        if (value.musicnickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.musicnickname);
        }
        stmt.bindLong(7, value.musicuserid);
        if (value.imageurl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imageurl);
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; fetchAll reads them back with
        // != 0.
        _tmp = value.status ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isfavorite ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.createtime);
      }
    };
    this.__deletionAdapterOfMusicInfoEntity = new EntityDeletionOrUpdateAdapter<MusicInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Only musicid is bound, so the other fields of the passed entity play no part in which
        // row is deleted.
        return "DELETE FROM `MusicInfoEntity` WHERE `musicid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicInfoEntity value) {
        stmt.bindLong(1, value.musicid);
      }
    };
    this.__updateAdapterOfMusicInfoEntity = new EntityDeletionOrUpdateAdapter<MusicInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, so update's transaction ends
        // without being marked successful.
        return "UPDATE OR ABORT `MusicInfoEntity` SET `musicid` = ?,`title` = ?,`description` = ?,`musicurl` = ?,`duration` = ?,`musicnickname` = ?,`musicuserid` = ?,`imageurl` = ?,`status` = ?,`isfavorite` = ?,`createtime` = ? WHERE `musicid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicInfoEntity value) {
        stmt.bindLong(1, value.musicid);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        if (value.musicurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.musicurl);
        }
        if (value.duration == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.duration);
        }
        if (value.musicnickname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.musicnickname);
        }
        stmt.bindLong(7, value.musicuserid);
        if (value.imageurl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.imageurl);
        }
        final int _tmp;
        _tmp = value.status ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isfavorite ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.createtime);
        // Placeholder 12 is the WHERE value and reuses value.musicid. An update therefore always
        // targets the row with the entity's own musicid, and updates nothing if that row is
        // absent.
        stmt.bindLong(12, value.musicid);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM MusicInfoEntity WHERE musicid =?";
        return _query;
      }
    };
    this.__preparedStmtOfClean = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM MusicInfoEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(MusicInfoEntity musicInfoEntity) {
    // Both insert overloads run in one transaction. For a list, a failure on any element rolls
    // back the elements already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMusicInfoEntity.insert(musicInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<MusicInfoEntity> musicInfoEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMusicInfoEntity.insert(musicInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(MusicInfoEntity musicInfoEntity) {
    // _total holds the number of rows the adapter reports as affected; 0 means no row matched the
    // entity's musicid.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfMusicInfoEntity.handle(musicInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  @Override
  public int delete(List<MusicInfoEntity> musicInfoEntity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element and returns the summed count.
      _total +=__deletionAdapterOfMusicInfoEntity.handleMultiple(musicInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  @Override
  public int update(MusicInfoEntity musicInfoEntity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMusicInfoEntity.handle(musicInfoEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  @Override
  public void deleteById(long musicId) {
    // The shared statement is acquired before the transaction and released in finally, so it
    // returns for reuse even when execution throws. A musicId with no matching row deletes nothing
    // and raises no error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, musicId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void clean() {
    // Follows the same acquire and release pattern as deleteById, with nothing to bind, and
    // removes every row.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClean.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClean.release(_stmt);
    }
  }

  @Override
  public List<MusicInfoEntity> fetchAll() {
    final String _sql = "SELECT * FROM MusicInfoEntity order by createtime desc ";
    // The query takes zero bind arguments. The pooled query object is released in finally together
    // with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks one of these columns.
      final int _cursorIndexOfMusicId = _cursor.getColumnIndexOrThrow("musicid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfMusicUrl = _cursor.getColumnIndexOrThrow("musicurl");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfMusicNickname = _cursor.getColumnIndexOrThrow("musicnickname");
      final int _cursorIndexOfMusicUserid = _cursor.getColumnIndexOrThrow("musicuserid");
      final int _cursorIndexOfImageurl = _cursor.getColumnIndexOrThrow("imageurl");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfIsfavorite = _cursor.getColumnIndexOrThrow("isfavorite");
      final int _cursorIndexOfCreatetime = _cursor.getColumnIndexOrThrow("createtime");
      // The list is presized to the row count; an empty table yields an empty list rather than
      // null.
      final List<MusicInfoEntity> _result = new ArrayList<MusicInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MusicInfoEntity _item;
        _item = new MusicInfoEntity();
        _item.musicid = _cursor.getLong(_cursorIndexOfMusicId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.musicurl = _cursor.getString(_cursorIndexOfMusicUrl);
        _item.duration = _cursor.getString(_cursorIndexOfDuration);
        _item.musicnickname = _cursor.getString(_cursorIndexOfMusicNickname);
        _item.musicuserid = _cursor.getLong(_cursorIndexOfMusicUserid);
        _item.imageurl = _cursor.getString(_cursorIndexOfImageurl);
        final int _tmp;
        // Any non-zero stored value reads as true, which matches the 1 and 0 the adapters write.
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsfavorite);
        _item.isfavorite = _tmp_1 != 0;
        _item.createtime = _cursor.getLong(_cursorIndexOfCreatetime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
