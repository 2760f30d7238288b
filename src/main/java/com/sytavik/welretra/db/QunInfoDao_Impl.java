/*
 * Implements QunInfoDao on a RoomDatabase by pairing each operation with prepared SQL. The
 * constructor builds three entity adapters (insert-or-replace, delete by key, update by key) and
 * two shared delete statements, all bound to one database. Every write method runs inside begin,
 * setTransactionSuccessful and end, so an exception before the success mark leaves nothing
 * committed. Reads acquire a RoomSQLiteQuery, bind the ids, copy each cursor row field by field
 * into a new QunInfoEntity, and close the cursor and release the query in finally. Column order in
 * each SQL string must match the bind indexes, so a new column means editing the insert, update
 * and all three read mappings together.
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

public class QunInfoDao_Impl implements QunInfoDao {
  /**
   * The database that every adapter and statement below is bound to, and that opens each
   * transaction.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting an entity whose qunid already exists overwrites that row
   * instead of failing.
   */
  private final EntityInsertionAdapter<QunInfoEntity> __insertionAdapterOfQunInfoEntity;

  /**
   * Matches rows by qunid only; the entity's other fields play no part in a delete.
   */
  private final EntityDeletionOrUpdateAdapter<QunInfoEntity> __deletionAdapterOfQunInfoEntity;

  private final EntityDeletionOrUpdateAdapter<QunInfoEntity> __updateAdapterOfQunInfoEntity;

  /**
   * These shared statements are reused across calls, so every acquire must be paired with a
   * release, as deleteByID and deleteAll do in their finally blocks.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QunInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQunInfoEntity = new EntityInsertionAdapter<QunInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The 13 placeholders follow this column order, and bind() must mirror it index for index.
        // qunType sits at 10 here, even though the 7-to-8 migration appended it at the end of the
        // table.
        return "INSERT OR REPLACE INTO `QunInfoEntity`(`qunid`,`ownerUserid`,`groupname`,`groupheadurl`,`groupthumbheadurl`,`announce`,`location`,`latitude`,`longitude`,`qunType`,`scale`,`authority`,`notDisturb`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunInfoEntity value) {
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.ownerUserid);
        // A null string is bound explicitly as SQL NULL rather than passed to bindString. The
        // primitive fields below always bind a value.
        if (value.groupname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.groupname);
        }
        if (value.groupheadurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.groupheadurl);
        }
        if (value.groupthumbheadurl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.groupthumbheadurl);
        }
        if (value.announce == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.announce);
        }
        if (value.location == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.location);
        }
        stmt.bindDouble(8, value.latitude);
        stmt.bindDouble(9, value.longitude);
        stmt.bindLong(10, value.qunType);
        stmt.bindLong(11, value.scale);
        stmt.bindLong(12, value.authority);
        // SQLite has no boolean type, so notDisturb is stored as 1 for true and 0 for false. The
        // readers turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.notDisturb ? 1 : 0;
        stmt.bindLong(13, _tmp);
      }
    };
    this.__deletionAdapterOfQunInfoEntity = new EntityDeletionOrUpdateAdapter<QunInfoEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `QunInfoEntity` WHERE `qunid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunInfoEntity value) {
        // Only the key is bound, so any entity carrying the same qunid deletes the same row.
        stmt.bindLong(1, value.qunid);
      }
    };
    this.__updateAdapterOfQunInfoEntity = new EntityDeletionOrUpdateAdapter<QunInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // There are fourteen placeholders: the first 13 set every column and the last selects the
        // row. Both the first and the last are bound to the same qunid, so the key itself never
        // changes.
        return "UPDATE OR ABORT `QunInfoEntity` SET `qunid` = ?,`ownerUserid` = ?,`groupname` = ?,`groupheadurl` = ?,`groupthumbheadurl` = ?,`announce` = ?,`location` = ?,`latitude` = ?,`longitude` = ?,`qunType` = ?,`scale` = ?,`authority` = ?,`notDisturb` = ? WHERE `qunid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QunInfoEntity value) {
        stmt.bindLong(1, value.qunid);
        stmt.bindLong(2, value.ownerUserid);
        if (value.groupname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.groupname);
        }
        if (value.groupheadurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.groupheadurl);
        }
        if (value.groupthumbheadurl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.groupthumbheadurl);
        }
        if (value.announce == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.announce);
        }
        if (value.location == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.location);
        }
        stmt.bindDouble(8, value.latitude);
        stmt.bindDouble(9, value.longitude);
        stmt.bindLong(10, value.qunType);
        stmt.bindLong(11, value.scale);
        stmt.bindLong(12, value.authority);
        final int _tmp;
        _tmp = value.notDisturb ? 1 : 0;
        stmt.bindLong(13, _tmp);
        // This binds the WHERE key; an entity whose qunid has no row updates nothing.
        stmt.bindLong(14, value.qunid);
      }
    };
    this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as the deletion adapter, but is keyed by a bare id, so callers need
        // no entity.
        final String _query = "delete from QunInfoEntity where qunid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this clears the whole table.
        final String _query = "delete from QunInfoEntity";
        return _query;
      }
    };
  }

  /**
   * The insert commits only if the adapter returns without throwing; otherwise endTransaction
   * rolls it back.
   */
  @Override
  public void insert(QunInfoEntity obj) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfQunInfoEntity.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * One transaction covers the whole list, so a failure on any element also undoes the earlier
   * ones.
   */
  @Override
  public void insert(List<QunInfoEntity> objs) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfQunInfoEntity.insert(objs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, which is 0 when no row has that qunid.
   */
  @Override
  public int delete(QunInfoEntity obj) {
    int _result = 0;
    __db.beginTransaction();
    try {
      _result += __deletionAdapterOfQunInfoEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * Sums the rows removed across the list within one transaction. For example, three entities of
   * which one has no row return 2.
   */
  @Override
  public int delete(List<QunInfoEntity> objs) {
    int _result = 0;
    __db.beginTransaction();
    try {
      _result += __deletionAdapterOfQunInfoEntity.handleMultiple(objs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * Returns 1 when a row with the entity's qunid exists and 0 otherwise, because qunid is the
   * primary key.
   */
  @Override
  public int update(QunInfoEntity obj) {
    int _result = 0;
    __db.beginTransaction();
    try {
      _result += __updateAdapterOfQunInfoEntity.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public int deleteByID(long qunid) {
    // The statement is acquired before the transaction and released after it ends, so it is
    // returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByID.acquire();
    int _result;
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, qunid);
      // executeUpdateDelete gives the affected row count: 1 if qunid existed, else 0.
      _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByID.release(_stmt);
    }
    return _result;
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _result;
    __db.beginTransaction();
    try {
      // The result equals the number of rows the table held, and is 0 on an empty table.
      _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
    return _result;
  }

  @Override
  public List<QunInfoEntity> fetchAll() {
    // Runs outside a transaction. An empty table yields an empty list rather than null.
    final String _sql = "select * from QunInfoEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow throws if
      // any named column is missing from the result.
      final int _cursorIndexOfQunid = _cursor.getColumnIndexOrThrow("qunid");
      final int _cursorIndexOfOwnerUserid = _cursor.getColumnIndexOrThrow("ownerUserid");
      final int _cursorIndexOfGroupname = _cursor.getColumnIndexOrThrow("groupname");
      final int _cursorIndexOfGroupheadurl = _cursor.getColumnIndexOrThrow("groupheadurl");
      final int _cursorIndexOfGroupthumbheadurl = _cursor.getColumnIndexOrThrow("groupthumbheadurl");
      final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfQunType = _cursor.getColumnIndexOrThrow("qunType");
      final int _cursorIndexOfScale = _cursor.getColumnIndexOrThrow("scale");
      final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
      final int _cursorIndexOfNotDisturb = _cursor.getColumnIndexOrThrow("notDisturb");
      // getCount presizes the list to the number of rows.
      final List<QunInfoEntity> _result = new ArrayList<QunInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QunInfoEntity _item;
        _item = new QunInfoEntity();
        _item.qunid = _cursor.getLong(_cursorIndexOfQunid);
        _item.ownerUserid = _cursor.getLong(_cursorIndexOfOwnerUserid);
        // getString returns null for SQL NULL, so nullable text columns round-trip as null.
        _item.groupname = _cursor.getString(_cursorIndexOfGroupname);
        _item.groupheadurl = _cursor.getString(_cursorIndexOfGroupheadurl);
        _item.groupthumbheadurl = _cursor.getString(_cursorIndexOfGroupthumbheadurl);
        _item.announce = _cursor.getString(_cursorIndexOfAnnounce);
        _item.location = _cursor.getString(_cursorIndexOfLocation);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.qunType = _cursor.getInt(_cursorIndexOfQunType);
        _item.scale = _cursor.getInt(_cursorIndexOfScale);
        _item.authority = _cursor.getInt(_cursorIndexOfAuthority);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfNotDisturb);
        _item.notDisturb = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<QunInfoEntity> fetchByIDs(long[] qunids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from QunInfoEntity where qunid in (");
    // Reading length means a null array throws here. An empty array gives "in ()", which SQLite
    // accepts and matches no rows, so the result is an empty list.
    final int _inputSize = qunids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A duplicate id adds a placeholder, but each matching row is still returned once. Rows need
    // not follow the order of qunids.
    for (long _item : qunids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfQunid = _cursor.getColumnIndexOrThrow("qunid");
      final int _cursorIndexOfOwnerUserid = _cursor.getColumnIndexOrThrow("ownerUserid");
      final int _cursorIndexOfGroupname = _cursor.getColumnIndexOrThrow("groupname");
      final int _cursorIndexOfGroupheadurl = _cursor.getColumnIndexOrThrow("groupheadurl");
      final int _cursorIndexOfGroupthumbheadurl = _cursor.getColumnIndexOrThrow("groupthumbheadurl");
      final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfQunType = _cursor.getColumnIndexOrThrow("qunType");
      final int _cursorIndexOfScale = _cursor.getColumnIndexOrThrow("scale");
      final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
      final int _cursorIndexOfNotDisturb = _cursor.getColumnIndexOrThrow("notDisturb");
      // This mapping mirrors fetchAll; a change there must be repeated here and in fetchByID.
      final List<QunInfoEntity> _result = new ArrayList<QunInfoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QunInfoEntity _item_1;
        _item_1 = new QunInfoEntity();
        _item_1.qunid = _cursor.getLong(_cursorIndexOfQunid);
        _item_1.ownerUserid = _cursor.getLong(_cursorIndexOfOwnerUserid);
        _item_1.groupname = _cursor.getString(_cursorIndexOfGroupname);
        _item_1.groupheadurl = _cursor.getString(_cursorIndexOfGroupheadurl);
        _item_1.groupthumbheadurl = _cursor.getString(_cursorIndexOfGroupthumbheadurl);
        _item_1.announce = _cursor.getString(_cursorIndexOfAnnounce);
        _item_1.location = _cursor.getString(_cursorIndexOfLocation);
        _item_1.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item_1.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item_1.qunType = _cursor.getInt(_cursorIndexOfQunType);
        _item_1.scale = _cursor.getInt(_cursorIndexOfScale);
        _item_1.authority = _cursor.getInt(_cursorIndexOfAuthority);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotDisturb);
        _item_1.notDisturb = _tmp_1 != 0;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public QunInfoEntity fetchByID(long qunid) {
    final String _sql = "select * from QunInfoEntity where qunid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, qunid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfQunid = _cursor.getColumnIndexOrThrow("qunid");
      final int _cursorIndexOfOwnerUserid = _cursor.getColumnIndexOrThrow("ownerUserid");
      final int _cursorIndexOfGroupname = _cursor.getColumnIndexOrThrow("groupname");
      final int _cursorIndexOfGroupheadurl = _cursor.getColumnIndexOrThrow("groupheadurl");
      final int _cursorIndexOfGroupthumbheadurl = _cursor.getColumnIndexOrThrow("groupthumbheadurl");
      final int _cursorIndexOfAnnounce = _cursor.getColumnIndexOrThrow("announce");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfQunType = _cursor.getColumnIndexOrThrow("qunType");
      final int _cursorIndexOfScale = _cursor.getColumnIndexOrThrow("scale");
      final int _cursorIndexOfAuthority = _cursor.getColumnIndexOrThrow("authority");
      final int _cursorIndexOfNotDisturb = _cursor.getColumnIndexOrThrow("notDisturb");
      final QunInfoEntity _result;
      // moveToFirst is false on an empty cursor, which sends the method to the null branch.
      if(_cursor.moveToFirst()) {
        _result = new QunInfoEntity();
        _result.qunid = _cursor.getLong(_cursorIndexOfQunid);
        _result.ownerUserid = _cursor.getLong(_cursorIndexOfOwnerUserid);
        _result.groupname = _cursor.getString(_cursorIndexOfGroupname);
        _result.groupheadurl = _cursor.getString(_cursorIndexOfGroupheadurl);
        _result.groupthumbheadurl = _cursor.getString(_cursorIndexOfGroupthumbheadurl);
        _result.announce = _cursor.getString(_cursorIndexOfAnnounce);
        _result.location = _cursor.getString(_cursorIndexOfLocation);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.qunType = _cursor.getInt(_cursorIndexOfQunType);
        _result.scale = _cursor.getInt(_cursorIndexOfScale);
        _result.authority = _cursor.getInt(_cursorIndexOfAuthority);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotDisturb);
        _result.notDisturb = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
