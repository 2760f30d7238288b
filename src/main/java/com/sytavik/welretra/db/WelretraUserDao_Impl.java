/*
 * Maps four user tables to SQLite through Room. The constructor builds one insertion adapter and
 * one deletion adapter per table, plus a single update adapter for contacts, and each public write
 * hands one entity or list to one adapter. Success is marked only after the adapter call returns,
 * so any exception rolls the whole call back, including every element of a list insert. Reads run
 * a fixed SELECT *, resolve column indexes once, and copy each row into a new entity. executeQuery
 * is the one path that accepts outside SQL, and it reduces the result to a single int.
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

/**
 * Implements WelretraUserDao over one RoomDatabase. Each write method runs in its own transaction,
 * and each fetch builds a new list from a fresh cursor.
 */
public class WelretraUserDao_Impl extends WelretraUserDao {
  /**
   * Every adapter and query goes through this database, and its begin, mark and end calls are what
   * make each write atomic.
   */
  private final RoomDatabase __db;

  /**
   * There is one insertion adapter per table; each pairs an INSERT OR REPLACE statement with a
   * bind method that maps entity fields onto its placeholders.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserMyContactsEntity;

  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserRandomEntity;

  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserUnFollowerEntity;

  private final EntityInsertionAdapter __insertionAdapterOfWelretraUserBlockEntity;

  /**
   * There is one deletion adapter per table; each matches rows only by userid, so the other field
   * values of the passed entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserMyContactsEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserRandomEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserUnFollowerEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfWelretraUserBlockEntity;

  /**
   * This is the only update adapter, so the other three tables can change a row only by
   * replace-on-insert.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWelretraUserMyContactsEntity;

  /**
   * Builds all nine adapters up front against the same database; none of them executes SQL until a
   * DAO method calls insert or handle.
   */
  public WelretraUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWelretraUserMyContactsEntity = new EntityInsertionAdapter<WelretraUserMyContactsEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a unique constraint is deleted and the new one
        // written, so inserting an existing user overwrites it instead of throwing; the column
        // order here fixes the placeholder positions that bind uses.
        return "INSERT OR REPLACE INTO `WelretraUserMyContactsEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`,`relationtype`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserMyContactsEntity value) {
        // Positions are 1-based and follow the column list: 1 userid, 2 headicon, 3 nickname, 4
        // synopsis, 5 viplevel, 6 relationtype.
        stmt.bindLong(1, value.userid);
        // bindString does not accept null, so each nullable String column is bound as SQL NULL
        // explicitly; the fetch methods read it back as null through getString.
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        // The int fields widen to long for bindLong, and SQLite stores them as integers either
        // way.
        stmt.bindLong(5, value.viplevel);
        stmt.bindLong(6, value.relationtype);
      }
    };
    this.__insertionAdapterOfWelretraUserRandomEntity = new EntityInsertionAdapter<WelretraUserRandomEntity>(__db) {
      @Override
      public String createQuery() {
        // Same replace-on-conflict insert as for contacts, but with five columns, because this
        // table has no relationtype.
        return "INSERT OR REPLACE INTO `WelretraUserRandomEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserRandomEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
      }
    };
    this.__insertionAdapterOfWelretraUserUnFollowerEntity = new EntityInsertionAdapter<WelretraUserUnFollowerEntity>(__db) {
      @Override
      public String createQuery() {
        // Five columns, with the same layout and null handling as the random-user insert.
        return "INSERT OR REPLACE INTO `WelretraUserUnFollowerEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserUnFollowerEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
      }
    };
    this.__insertionAdapterOfWelretraUserBlockEntity = new EntityInsertionAdapter<WelretraUserBlockEntity>(__db) {
      @Override
      public String createQuery() {
        // The same five-column replace insert, aimed at the block table.
        return "INSERT OR REPLACE INTO `WelretraUserBlockEntity`(`userid`,`headicon`,`nickname`,`synopsis`,`viplevel`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserBlockEntity value) {
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
      }
    };
    this.__deletionAdapterOfWelretraUserMyContactsEntity = new EntityDeletionOrUpdateAdapter<WelretraUserMyContactsEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by userid only; if no row has that id, the statement changes nothing and raises
        // no error.
        return "DELETE FROM `WelretraUserMyContactsEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserMyContactsEntity value) {
        // Only userid is bound, so an entity that is only partly filled but has the right id is
        // enough to delete the row.
        stmt.bindLong(1, value.userid);
      }
    };
    this.__deletionAdapterOfWelretraUserRandomEntity = new EntityDeletionOrUpdateAdapter<WelretraUserRandomEntity>(__db) {
      @Override
      public String createQuery() {
        // Same key-only delete as for contacts, on the random table.
        return "DELETE FROM `WelretraUserRandomEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserRandomEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__deletionAdapterOfWelretraUserUnFollowerEntity = new EntityDeletionOrUpdateAdapter<WelretraUserUnFollowerEntity>(__db) {
      @Override
      public String createQuery() {
        // Same key-only delete, on the unfollower table.
        return "DELETE FROM `WelretraUserUnFollowerEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserUnFollowerEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__deletionAdapterOfWelretraUserBlockEntity = new EntityDeletionOrUpdateAdapter<WelretraUserBlockEntity>(__db) {
      @Override
      public String createQuery() {
        // Same key-only delete, on the block table.
        return "DELETE FROM `WelretraUserBlockEntity` WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserBlockEntity value) {
        stmt.bindLong(1, value.userid);
      }
    };
    this.__updateAdapterOfWelretraUserMyContactsEntity = new EntityDeletionOrUpdateAdapter<WelretraUserMyContactsEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw and undo this statement; userid appears in
        // both SET and WHERE, so the row is located by its key and keeps it.
        return "UPDATE OR ABORT `WelretraUserMyContactsEntity` SET `userid` = ?,`headicon` = ?,`nickname` = ?,`synopsis` = ?,`viplevel` = ?,`relationtype` = ? WHERE `userid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WelretraUserMyContactsEntity value) {
        // Placeholders 1 to 6 fill the SET list in column order, and placeholder 7 is the WHERE
        // key.
        stmt.bindLong(1, value.userid);
        if (value.headicon == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.headicon);
        }
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        if (value.synopsis == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.synopsis);
        }
        stmt.bindLong(5, value.viplevel);
        stmt.bindLong(6, value.relationtype);
        // Binding userid again here is what picks the target row; an entity whose userid matches
        // no row updates nothing and does not throw.
        stmt.bindLong(7, value.userid);
      }
    };
  }

  /**
   * Runs a single insert in its own transaction: setTransactionSuccessful is reached only if
   * insert returns, and endTransaction in finally then commits, or rolls back when an exception
   * skipped the mark.
   */
  @Override
  public void insertWelretraUserMyContacts(WelretraUserMyContactsEntity value) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserMyContactsEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction never stays open after the method
      // returns or throws.
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as the contacts insert, on the random table.
   */
  @Override
  public void insertWelretraUserRandom(WelretraUserRandomEntity value) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserRandomEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern, on the unfollower table.
   */
  @Override
  public void insertWelretraUserUnFollower(WelretraUserUnFollowerEntity value) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserUnFollowerEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern, on the block table.
   */
  @Override
  public void insertWelretraUserBlock(WelretraUserBlockEntity value) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserBlockEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so the write is all-or-nothing: with three users
   * where the third fails, the first two are rolled back as well. An empty list commits an empty
   * transaction and changes nothing.
   */
  @Override
  public void insertWelretraUserMyContacts(List<WelretraUserMyContactsEntity> users) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserMyContactsEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing list insert, as for contacts, on the random table.
   */
  @Override
  public void insertWelretraUserRandom(List<WelretraUserRandomEntity> users) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserRandomEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing list insert, on the unfollower table.
   */
  @Override
  public void insertWelretraUserUnFollower(List<WelretraUserUnFollowerEntity> users) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserUnFollowerEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing list insert, on the block table.
   */
  @Override
  public void insertWelretraUserBlock(List<WelretraUserBlockEntity> users) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfWelretraUserBlockEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose userid matches user.userid; the row count from handle is not passed on,
   * so callers cannot tell whether anything was deleted.
   */
  @Override
  public void deleteWelretraUserMyContacts(WelretraUserMyContactsEntity user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserMyContactsEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Key-only delete on the random table, inside the same transaction wrapper.
   */
  @Override
  public void deleteWelretraUserRandom(WelretraUserRandomEntity user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserRandomEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Key-only delete on the unfollower table, inside the same transaction wrapper.
   */
  @Override
  public void deleteWelretraUserUnFollower(WelretraUserUnFollowerEntity user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserUnFollowerEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Key-only delete on the block table, inside the same transaction wrapper.
   */
  @Override
  public void deleteWelretraUserBlock(WelretraUserBlockEntity user) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfWelretraUserBlockEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the contacts row keyed by user.userid; a missing row is left alone,
   * and a constraint violation throws and is rolled back through the same transaction pattern.
   */
  @Override
  public void updateWelretraUserMyContact(WelretraUserMyContactsEntity user) {
    __db.beginTransaction();
    try {
      __updateAdapterOfWelretraUserMyContactsEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every contacts row into a new list; an empty table yields an empty list, never null.
   */
  @Override
  public List<WelretraUserMyContactsEntity> fetchAllWelretraContactsUsers() {
    // There is no ORDER BY, so row order is whatever SQLite returns and callers should not rely on
    // it.
    final String _sql = "SELECT * FROM WelretraUserMyContactsEntity";
    // Acquires a pooled query with zero bind arguments; it must be released after the cursor
    // closes, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once before the loop, and getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column the entity expects, before any row
      // is read.
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfHeadicon = _cursor.getColumnIndexOrThrow("headicon");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfSynopsis = _cursor.getColumnIndexOrThrow("synopsis");
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final int _cursorIndexOfRelationtype = _cursor.getColumnIndexOrThrow("relationtype");
      // getCount presizes the list to the row count, so adding rows does not need to grow it.
      final List<WelretraUserMyContactsEntity> _result = new ArrayList<WelretraUserMyContactsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelretraUserMyContactsEntity _item;
        _item = new WelretraUserMyContactsEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        // getString returns null for SQL NULL, which mirrors the bindNull on write.
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _item.relationtype = _cursor.getInt(_cursorIndexOfRelationtype);
        _result.add(_item);
      }
      // Returning inside try still runs finally, so the cursor is closed and the statement
      // released before the caller gets the list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same read pattern as the contacts fetch, over the random table, with five columns and no
   * relationtype.
   */
  @Override
  public List<WelretraUserRandomEntity> fetchAllWelretraContactsRandomers() {
    final String _sql = "SELECT * FROM WelretraUserRandomEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfHeadicon = _cursor.getColumnIndexOrThrow("headicon");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfSynopsis = _cursor.getColumnIndexOrThrow("synopsis");
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final List<WelretraUserRandomEntity> _result = new ArrayList<WelretraUserRandomEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelretraUserRandomEntity _item;
        _item = new WelretraUserRandomEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same five-column read pattern, over the unfollower table.
   */
  @Override
  public List<WelretraUserUnFollowerEntity> fetchAllWelretraContactsUnFollowers() {
    final String _sql = "SELECT * FROM WelretraUserUnFollowerEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfHeadicon = _cursor.getColumnIndexOrThrow("headicon");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfSynopsis = _cursor.getColumnIndexOrThrow("synopsis");
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final List<WelretraUserUnFollowerEntity> _result = new ArrayList<WelretraUserUnFollowerEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelretraUserUnFollowerEntity _item;
        _item = new WelretraUserUnFollowerEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same five-column read pattern, over the block table.
   */
  @Override
  public List<WelretraUserBlockEntity> fetchAllWelretraContactsBlocks() {
    final String _sql = "SELECT * FROM WelretraUserBlockEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfHeadicon = _cursor.getColumnIndexOrThrow("headicon");
      final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
      final int _cursorIndexOfSynopsis = _cursor.getColumnIndexOrThrow("synopsis");
      final int _cursorIndexOfViplevel = _cursor.getColumnIndexOrThrow("viplevel");
      final List<WelretraUserBlockEntity> _result = new ArrayList<WelretraUserBlockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WelretraUserBlockEntity _item;
        _item = new WelretraUserBlockEntity();
        _item.userid = _cursor.getLong(_cursorIndexOfUserid);
        _item.headicon = _cursor.getString(_cursorIndexOfHeadicon);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.synopsis = _cursor.getString(_cursorIndexOfSynopsis);
        _item.viplevel = _cursor.getInt(_cursorIndexOfViplevel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a caller-built query and returns the first column of the first row as an int, or 0 when
   * there are no rows; for SELECT COUNT(*) over 5 rows, that is 5. A result of 0 cannot
   * distinguish an empty result from a stored 0.
   */
  @Override
  int executeQuery(SupportSQLiteQuery query) {
    // The query object belongs to the caller and is not released here; only the cursor is closed.
    final Cursor _cursor = __db.query(query);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is read whatever its name, so the first selected expression of the query
        // decides the result.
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
