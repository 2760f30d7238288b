/*
 * Room-backed implementation of the IMDesignatedEntity store, in which every delete, update and
 * single lookup finds rows by chatId. The constructor builds three entity adapters and one shared
 * delete statement around the given RoomDatabase once, and each call reuses them. Each write runs
 * inside a transaction that is marked successful only after its statement returns, so if the
 * statement throws, endTransaction rolls the work back. Each read runs a query and copies each
 * cursor row, column by column, into a new entity. It then closes the cursor and releases the
 * pooled query in finally.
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
public class IMDesignatedDao_Impl extends IMDesignatedDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfIMDesignatedEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIMDesignatedEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfIMDesignatedEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public IMDesignatedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIMDesignatedEntity = new EntityInsertionAdapter<IMDesignatedEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with an existing key replaces that row instead of
        // making the insert fail.
        return "INSERT OR REPLACE INTO `IMDesignatedEntity`(`timestamp`,`chatId`,`messageId`,`message`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMDesignatedEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.chatId);
        stmt.bindLong(3, value.messageId);
        // A null message is bound as SQL NULL, so bindString is never given null.
        if (value.message == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.message);
        }
      }
    };
    this.__deletionAdapterOfIMDesignatedEntity = new EntityDeletionOrUpdateAdapter<IMDesignatedEntity>(__db) {
      @Override
      public String createQuery() {
        // Deleting by entity matches on chatId alone, so the other fields of the object passed in
        // play no part.
        return "DELETE FROM `IMDesignatedEntity` WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMDesignatedEntity value) {
        stmt.bindLong(1, value.chatId);
      }
    };
    this.__updateAdapterOfIMDesignatedEntity = new EntityDeletionOrUpdateAdapter<IMDesignatedEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint clash aborts this statement and throws, and the transaction
        // around it then rolls back.
        return "UPDATE OR ABORT `IMDesignatedEntity` SET `timestamp` = ?,`chatId` = ?,`messageId` = ?,`message` = ? WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IMDesignatedEntity value) {
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.chatId);
        stmt.bindLong(3, value.messageId);
        if (value.message == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.message);
        }
        // chatId is bound both as the new value and as the WHERE key, so an update can never move
        // a row to a different chatId.
        stmt.bindLong(5, value.chatId);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from IMDesignatedEntity where chatId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(IMDesignatedEntity object) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // nothing is half written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfIMDesignatedEntity.insert(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<IMDesignatedEntity> list) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfIMDesignatedEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(IMDesignatedEntity object) {
    // Receives the row count that handle reports, which is 0 when no stored row has the object's
    // chatId.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfIMDesignatedEntity.handle(object);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<IMDesignatedEntity> list) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete for each element and adds up the rows affected. Because all
      // of it runs in one transaction, a failure on any element undoes the others.
      _total += __deletionAdapterOfIMDesignatedEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(IMDesignatedEntity object) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // The result is the number of rows whose chatId matched, and 0 means nothing was stored
      // under that chatId.
      _total += __updateAdapterOfIMDesignatedEntity.handle(object);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(long id) {
    // The statement is shared between calls. It has to be released in finally, after
    // endTransaction, so that the next caller can acquire it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // The count of removed rows is discarded, so deleting a chatId that is not stored is
      // silently a no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<IMDesignatedEntity> fetchAll() {
    final String _sql = "SELECT * FROM IMDesignatedEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of being read from the wrong index.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      // The list is sized to the cursor's row count so it does not have to grow while it fills.
      final List<IMDesignatedEntity> _result = new ArrayList<IMDesignatedEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IMDesignatedEntity _item;
        _item = new IMDesignatedEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.chatId = _cursor.getLong(_cursorIndexOfChatId);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public IMDesignatedEntity fetch(long id) {
    final String _sql = "select * from IMDesignatedEntity where chatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final IMDesignatedEntity _result;
      // Only the first matching row is read. When nothing matches the method returns null, so
      // callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new IMDesignatedEntity();
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.chatId = _cursor.getLong(_cursorIndexOfChatId);
        _result.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _result.message = _cursor.getString(_cursorIndexOfMessage);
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
  int executeQuery(SupportSQLiteQuery _sqlQuery) {
    final Cursor _cursor = __db.query(_sqlQuery);
    try {
      // Returns the first column of the first row as an int, or 0 when there are no rows, so an
      // empty result looks the same as a real 0.
      return _cursor.moveToFirst()? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
    }
  }
}
