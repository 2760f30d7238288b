/*
 * Implements VideoPlayEntity storage on a Room database. The constructor builds three statement
 * adapters that bind entity fields to insert, delete and update SQL. Each write method wraps its
 * adapter call in a transaction on the shared RoomDatabase. queryByUrl maps matching rows back
 * into new entities, and executeQuery reads one integer from any query. Deletes and updates all
 * locate rows by stringurl.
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

@SuppressWarnings({"unchecked", "deprecation"})
public class VideoPlayDao_Impl extends VideoPlayDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVideoPlayEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVideoPlayEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVideoPlayEntity;

  public VideoPlayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert replaces any row it conflicts with on a unique key, so reinserting an entity
    // overwrites it instead of failing; parameters bind in column order timestamp, url, flags.
    this.__insertionAdapterOfVideoPlayEntity = new EntityInsertionAdapter<VideoPlayEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VideoPlayEntity`(`timestamp`,`stringurl`,`flags`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlayEntity value) {
        stmt.bindLong(1, value.timestamp);
        if (value.stringurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.stringurl);
        }
        stmt.bindLong(3, value.flags);
      }
    };
    // Deletion matches only on stringurl, so every row with that URL goes regardless of timestamp
    // or flags; a null URL binds NULL, which never compares equal in SQL, so nothing is deleted.
    this.__deletionAdapterOfVideoPlayEntity = new EntityDeletionOrUpdateAdapter<VideoPlayEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `VideoPlayEntity` WHERE `stringurl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlayEntity value) {
        if (value.stringurl == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.stringurl);
        }
      }
    };
    // Update sets all three columns and finds the row by the same stringurl, so a row's URL cannot
    // be changed through this path; OR ABORT undoes the statement on a constraint conflict.
    this.__updateAdapterOfVideoPlayEntity = new EntityDeletionOrUpdateAdapter<VideoPlayEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `VideoPlayEntity` SET `timestamp` = ?,`stringurl` = ?,`flags` = ? WHERE `stringurl` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoPlayEntity value) {
        stmt.bindLong(1, value.timestamp);
        if (value.stringurl == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.stringurl);
        }
        stmt.bindLong(3, value.flags);
        if (value.stringurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.stringurl);
        }
      }
    };
  }

  @Override
  public void insert(final VideoPlayEntity entity) {
    // Begin, mark successful, then end in finally: if the adapter throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoPlayEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<VideoPlayEntity> entity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoPlayEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final VideoPlayEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the statement affected, so a URL with no matching row
      // gives 0.
      _total +=__deletionAdapterOfVideoPlayEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<VideoPlayEntity> entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per list element and sums the affected rows, all
      // inside this one transaction.
      _total +=__deletionAdapterOfVideoPlayEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final VideoPlayEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfVideoPlayEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoPlayEntity> queryByUrl(final String url) {
    final String _sql = "SELECT * FROM VideoPlayEntity WHERE stringurl = ?";
    // Borrows a pooled query object sized for one argument; the finally block must release it
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfStringurl = _cursor.getColumnIndexOrThrow("stringurl");
      final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
      // Capacity is presized to the row count so the list does not grow while it fills.
      final List<VideoPlayEntity> _result = new ArrayList<VideoPlayEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoPlayEntity _item;
        _item = new VideoPlayEntity();
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // getString yields null for a NULL column, so entities inserted with a null URL come back
        // with one.
        _item.stringurl = _cursor.getString(_cursorIndexOfStringurl);
        _item.flags = _cursor.getInt(_cursorIndexOfFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
   int executeQuery(final SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      final int _result;
      // Returns the first column of the first row as an int, or 0 when the query yields no rows; a
      // COUNT query returning 3 gives 3.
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
