/*
 * Implements ChatRoomDao on a Room database, storing ChatRoomEntity rows in the ChatRoomEntity
 * table keyed by roomid. Each write opens a transaction on __db, runs an entity adapter or shared
 * statement built once in the constructor, marks success, and ends the transaction in finally, so
 * a thrown exception rolls the change back. fetchAll maps every row of a SELECT * cursor into a
 * new entity, and executeQuery returns the first integer column of any query. The shared
 * statements for deleteById and clear are acquired before each use and released afterwards.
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

public class ChatRoomDao_Impl extends ChatRoomDao {
  /**
   * Every adapter and statement is bound to this database, and every transaction below begins and
   * ends on it.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means inserting a roomid that already exists replaces that row instead of
   * failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatRoomEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChatRoomEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatRoomEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ChatRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoomEntity = new EntityInsertionAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ChatRoomEntity`(`timestamp`,`roomid`,`chatroominfo`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        // Parameter indexes start at 1 and follow the column order in the INSERT text: timestamp,
        // roomid, chatroominfo.
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.roomid);
        // chatroominfo is nullable, so null goes through bindNull and any other value through
        // bindString.
        if (value.chatroominfo == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chatroominfo);
        }
      }
    };
    this.__deletionAdapterOfChatRoomEntity = new EntityDeletionOrUpdateAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        // Only roomid is matched, so the other fields of the passed entity have no effect on which
        // row is deleted.
        return "DELETE FROM `ChatRoomEntity` WHERE `roomid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        stmt.bindLong(1, value.roomid);
      }
    };
    this.__updateAdapterOfChatRoomEntity = new EntityDeletionOrUpdateAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement if the new values break a constraint; parameter 4
        // repeats roomid to pick the row to change.
        return "UPDATE OR ABORT `ChatRoomEntity` SET `timestamp` = ?,`roomid` = ?,`chatroominfo` = ? WHERE `roomid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.roomid);
        if (value.chatroominfo == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chatroominfo);
        }
        stmt.bindLong(4, value.roomid);
      }
    };
    // These take a bare roomid or nothing rather than an entity, so they are shared statements
    // acquired per call.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatRoomEntity WHERE roomid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatRoomEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(ChatRoomEntity entity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<ChatRoomEntity> entities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed: 0 when no row has that roomid, otherwise 1.
   */
  @Override
  public int delete(ChatRoomEntity entity) {
    int _result = 0;
    __db.beginTransaction();
    try {
      _result += __deletionAdapterOfChatRoomEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public int delete(List<ChatRoomEntity> entityList) {
    int _result = 0;
    __db.beginTransaction();
    try {
      // The counts for all entities are added together, and one transaction covers the whole list,
      // so a failure partway undoes the earlier deletions.
      _result += __deletionAdapterOfChatRoomEntity.handleMultiple(entityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public int update(ChatRoomEntity entity) {
    int _result = 0;
    __db.beginTransaction();
    try {
      // Returns 0 when no row with that roomid exists, so nothing is inserted.
      _result += __updateAdapterOfChatRoomEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public void deleteById(long roomid) {
    // Acquired before the transaction; the release in finally returns the statement for reuse even
    // if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, roomid);
      // The affected-row count is discarded, so callers cannot tell whether a row existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // No WHERE clause, so every row is removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<ChatRoomEntity> fetchAll() {
    final String _sql = "SELECT * FROM ChatRoomEntity";
    // The 0 is the number of bind arguments, since this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, so the loop does not depend on column order; a
      // missing column throws.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfRoomid = _cursor.getColumnIndexOrThrow("roomid");
      final int _cursorIndexOfChatroominfo = _cursor.getColumnIndexOrThrow("chatroominfo");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<ChatRoomEntity> _result = new ArrayList<ChatRoomEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRoomEntity _item;
        _item = new ChatRoomEntity();
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.timestamp = _tmpTimestamp;
        final long _tmpRoomid;
        _tmpRoomid = _cursor.getLong(_cursorIndexOfRoomid);
        _item.roomid = _tmpRoomid;
        final String _tmpChatroominfo;
        // A NULL chatroominfo comes back as null, matching how bind stores it.
        _tmpChatroominfo = _cursor.getString(_cursorIndexOfChatroominfo);
        _item.chatroominfo = _tmpChatroominfo;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the RoomSQLiteQuery released back to its pool even if mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  int executeQuery(SupportSQLiteQuery query) {
    int _result = 0;
    final Cursor _cursor = __db.query(query);
    try {
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
