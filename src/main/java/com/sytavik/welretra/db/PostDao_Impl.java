/*
 * Stores and loads PostEntity rows in the PostEntity table through Room. The constructor builds
 * one SQL adapter for each kind of write. Each write method wraps its adapter call in a database
 * transaction, so a failure rolls back every row that call touched. Inserts replace conflicting
 * rows, deletes and updates find rows by postid, and updateLikeNum rewrites only the like count
 * through a shared, reusable statement. Reads run SELECT * queries, copy each cursor row field by
 * field into a new PostEntity, and close the cursor and release the pooled query in a finally
 * block.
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

/**
 * Every field is final and built once in the constructor. All adapters and statements are tied to
 * the same database, so the transactions opened here also cover their statements.
 */
public class PostDao_Impl extends PostDao {
  /**
   * The one database that every adapter, shared statement and query in this class runs against,
   * and on which every transaction is opened.
   */
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<PostEntity> __insertionAdapterOfPostEntity;
  private final EntityDeletionOrUpdateAdapter<PostEntity> __deletionAdapterOfPostEntity;
  private final EntityDeletionOrUpdateAdapter<PostEntity> __updateAdapterOfPostEntity;
  /**
   * Compiled once and handed out by acquire. Each acquire must be matched by a release, or the
   * shared statement is not given back for the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLikeNum;
  public PostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter writes 24 columns. The bind positions below must follow the column order
    // in the query string exactly, or values land in the wrong columns.
    this.__insertionAdapterOfPostEntity = new EntityInsertionAdapter<PostEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a conflicting row get replaced instead of failing the insert, so
        // inserting a post that is already stored overwrites it.
        return "INSERT OR REPLACE INTO `PostEntity`(`timestamp`,`postid`,`posteruserid`,`posterheadicon`,`posternickname`,`createat`,`content`,`likecount`,`commentcount`,`location`,`latitude`,`longitude`,`sourceimgurllist`,`thumbimgurllist`,`quotedUsers`,`type`,`ishidelocation`,`sharecount`,`quotedTopics`,`musicid`,`musictitle`,`musicuserid`,`musicusername`,`rewardcoincount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        // timestamp is not declared in PostEntity; it comes from the Timestamp superclass.
        stmt.bindLong(1, value.timestamp);
        stmt.bindLong(2, value.postid);
        stmt.bindLong(3, value.posteruserid);
        // Android's bindString does not take null, so each string field is checked and bound as
        // SQL NULL when it is missing.
        if (value.posterheadicon == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.posterheadicon);
        }
        if (value.posternickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.posternickname);
        }
        stmt.bindLong(6, value.createat);
        if (value.content == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.content);
        }
        stmt.bindLong(8, value.likecount);
        stmt.bindLong(9, value.commentcount);
        if (value.location == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.location);
        }
        // Coordinates are bound as doubles with no null case, so a post without a position stores
        // the field's value as is, for example 0.0.
        stmt.bindDouble(11, value.latitude);
        stmt.bindDouble(12, value.longitude);
        if (value.sourceimgurllist == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.sourceimgurllist);
        }
        if (value.thumbimgurllist == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.thumbimgurllist);
        }
        if (value.quotedUsers == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.quotedUsers);
        }
        stmt.bindLong(16, value.type);
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0. The read path turns any nonzero value back into true.
        final int _tmp;
        _tmp = value.ishidelocation ? 1 : 0;
        stmt.bindLong(17, _tmp);
        stmt.bindLong(18, value.sharecount);
        if (value.quotedTopics == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.quotedTopics);
        }
        stmt.bindLong(20, value.musicid);
        if (value.musictitle == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.musictitle);
        }
        stmt.bindLong(22, value.musicuserid);
        if (value.musicusername == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.musicusername);
        }
        stmt.bindLong(24, value.rewardcoincount);
      }
    };
    // Deletes match on postid alone, so every other field of the passed entity is ignored. An
    // entity with only postid set removes the same row as a fully filled one.
    this.__deletionAdapterOfPostEntity = new EntityDeletionOrUpdateAdapter<PostEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PostEntity` WHERE `postid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        stmt.bindLong(1, value.postid);
      }
    };
    // OR ABORT makes a constraint violation abort the statement instead of silently skipping or
    // replacing the row.
    this.__updateAdapterOfPostEntity = new EntityDeletionOrUpdateAdapter<PostEntity>(__db) {
      @Override
      public String createQuery() {
        // This has 25 placeholders: 24 for the SET list and one more for the WHERE postid.
        return "UPDATE OR ABORT `PostEntity` SET `timestamp` = ?,`postid` = ?,`posteruserid` = ?,`posterheadicon` = ?,`posternickname` = ?,`createat` = ?,`content` = ?,`likecount` = ?,`commentcount` = ?,`location` = ?,`latitude` = ?,`longitude` = ?,`sourceimgurllist` = ?,`thumbimgurllist` = ?,`quotedUsers` = ?,`type` = ?,`ishidelocation` = ?,`sharecount` = ?,`quotedTopics` = ?,`musicid` = ?,`musictitle` = ?,`musicuserid` = ?,`musicusername` = ?,`rewardcoincount` = ? WHERE `postid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PostEntity value) {
        stmt.bindLong(1, value.timestamp);
        // postid is bound both here in the SET list and at position 25 in the WHERE clause, from
        // the same field. An update therefore never moves a row to a different postid, and an
        // entity with no stored row matches nothing.
        stmt.bindLong(2, value.postid);
        stmt.bindLong(3, value.posteruserid);
        if (value.posterheadicon == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.posterheadicon);
        }
        if (value.posternickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.posternickname);
        }
        stmt.bindLong(6, value.createat);
        if (value.content == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.content);
        }
        stmt.bindLong(8, value.likecount);
        stmt.bindLong(9, value.commentcount);
        if (value.location == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.location);
        }
        stmt.bindDouble(11, value.latitude);
        stmt.bindDouble(12, value.longitude);
        if (value.sourceimgurllist == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.sourceimgurllist);
        }
        if (value.thumbimgurllist == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.thumbimgurllist);
        }
        if (value.quotedUsers == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.quotedUsers);
        }
        stmt.bindLong(16, value.type);
        final int _tmp;
        _tmp = value.ishidelocation ? 1 : 0;
        stmt.bindLong(17, _tmp);
        stmt.bindLong(18, value.sharecount);
        if (value.quotedTopics == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.quotedTopics);
        }
        stmt.bindLong(20, value.musicid);
        if (value.musictitle == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.musictitle);
        }
        stmt.bindLong(22, value.musicuserid);
        if (value.musicusername == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.musicusername);
        }
        stmt.bindLong(24, value.rewardcoincount);
        // This binds the WHERE postid; positions 1 to 24 above fill the SET list in column order.
        stmt.bindLong(25, value.postid);
      }
    };
    // Only the SQL text is fixed here. Values are bound on each call to updateLikeNum, after
    // acquire.
    this.__preparedStmtOfUpdateLikeNum = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE PostEntity SET likecount = ? WHERE postid = ?";
        return _query;
      }
    };
  }

  /**
   * One entity is written in its own transaction, which commits when endTransaction runs after
   * setTransactionSuccessful.
   */
  @Override
  public void insert(PostEntity entity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPostEntity.insert(entity);
      // This is reached only if the insert did not throw. Without it, endTransaction in the
      // finally block rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is written in one transaction, so either every entity is stored or, if any
   * insert throws, none are. An empty list writes nothing.
   */
  @Override
  public void insert(List<PostEntity> entities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPostEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were removed: 0 when no row has this postid.
   */
  @Override
  public int delete(PostEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfPostEntity.handle(entity);
      __db.setTransactionSuccessful();
      // The return inside try still runs the finally block, so the transaction is ended and
      // committed before the caller gets the count.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(List<PostEntity> entities) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows affected by each entity. For example, deleting three
      // entities of which only two are stored returns 2.
      _total +=__deletionAdapterOfPostEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were changed: 0 when the entity's postid has no row.
   */
  @Override
  public int update(PostEntity entity) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfPostEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets likecount to likenum outright rather than adding to it. For example, likenum 5 stores 5
   * whatever the old count was. Returns the number of rows changed.
   */
  @Override
  public int updateLikeNum(long postid, long likenum) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLikeNum.acquire();
    __db.beginTransaction();
    try {
      // The binding order follows the SQL text: the likecount placeholder comes first and the
      // postid second. Swapping them would write the id into likecount.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, likenum);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, postid);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The release comes after endTransaction and sits in finally, so the shared statement is
      // given back even when the update throws.
      __preparedStmtOfUpdateLikeNum.release(_stmt);
    }
  }

  /**
   * Returns the rows whose postid equals postId, as a list that is empty when nothing matches.
   */
  @Override
  public List<PostEntity> queryBy(long postId) {
    final String _sql = "SELECT * FROM PostEntity WHERE postid = ?";
    // Takes a pooled query sized for one argument. It must be released in the finally block so the
    // pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, postId);
    // This read is not wrapped in a transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // SELECT * does not matter. getColumnIndexOrThrow throws if the table lacks a named column.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfAuPostid = _cursor.getColumnIndexOrThrow("postid");
      final int _cursorIndexOfPosteruserid = _cursor.getColumnIndexOrThrow("posteruserid");
      final int _cursorIndexOfPosterheadicon = _cursor.getColumnIndexOrThrow("posterheadicon");
      final int _cursorIndexOfPosternickname = _cursor.getColumnIndexOrThrow("posternickname");
      final int _cursorIndexOfCreateat = _cursor.getColumnIndexOrThrow("createat");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfLikecount = _cursor.getColumnIndexOrThrow("likecount");
      final int _cursorIndexOfCommentcount = _cursor.getColumnIndexOrThrow("commentcount");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfSourceimgurllist = _cursor.getColumnIndexOrThrow("sourceimgurllist");
      final int _cursorIndexOfThumbimgurllist = _cursor.getColumnIndexOrThrow("thumbimgurllist");
      final int _cursorIndexOfQuotedUsers = _cursor.getColumnIndexOrThrow("quotedUsers");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIshidelocation = _cursor.getColumnIndexOrThrow("ishidelocation");
      final int _cursorIndexOfSharecount = _cursor.getColumnIndexOrThrow("sharecount");
      final int _cursorIndexOfQuotedTopics = _cursor.getColumnIndexOrThrow("quotedTopics");
      final int _cursorIndexOfMusicid = _cursor.getColumnIndexOrThrow("musicid");
      final int _cursorIndexOfMusictitle = _cursor.getColumnIndexOrThrow("musictitle");
      final int _cursorIndexOfMusicuserid = _cursor.getColumnIndexOrThrow("musicuserid");
      final int _cursorIndexOfMusicusername = _cursor.getColumnIndexOrThrow("musicusername");
      final int _cursorIndexOfRewardcoincount = _cursor.getColumnIndexOrThrow("rewardcoincount");
      // The list is sized from the cursor's row count, so it does not grow while rows are added.
      final List<PostEntity> _result = new ArrayList<PostEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PostEntity _item;
        _item = new PostEntity();
        final long _tmpTimestamp;
        // A numeric column holding SQL NULL is read by Android's cursor as 0, while string columns
        // return null.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.timestamp = _tmpTimestamp;
        final long _tmpAu_postid;
        _tmpAu_postid = _cursor.getLong(_cursorIndexOfAuPostid);
        _item.postid = _tmpAu_postid;
        final long _tmpPosteruserid;
        _tmpPosteruserid = _cursor.getLong(_cursorIndexOfPosteruserid);
        _item.posteruserid = _tmpPosteruserid;
        final String _tmpPosterheadicon;
        _tmpPosterheadicon = _cursor.getString(_cursorIndexOfPosterheadicon);
        _item.posterheadicon = _tmpPosterheadicon;
        final String _tmpPosternickname;
        _tmpPosternickname = _cursor.getString(_cursorIndexOfPosternickname);
        _item.posternickname = _tmpPosternickname;
        final long _tmpCreateat;
        _tmpCreateat = _cursor.getLong(_cursorIndexOfCreateat);
        _item.createat = _tmpCreateat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final long _tmpLikecount;
        _tmpLikecount = _cursor.getLong(_cursorIndexOfLikecount);
        _item.likecount = _tmpLikecount;
        final long _tmpCommentcount;
        _tmpCommentcount = _cursor.getLong(_cursorIndexOfCommentcount);
        _item.commentcount = _tmpCommentcount;
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item.location = _tmpLocation;
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.latitude = _tmpLatitude;
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.longitude = _tmpLongitude;
        final String _tmpSourceimgurllist;
        _tmpSourceimgurllist = _cursor.getString(_cursorIndexOfSourceimgurllist);
        _item.sourceimgurllist = _tmpSourceimgurllist;
        final String _tmpThumbimgurllist;
        _tmpThumbimgurllist = _cursor.getString(_cursorIndexOfThumbimgurllist);
        _item.thumbimgurllist = _tmpThumbimgurllist;
        final String _tmpQuotedUsers;
        _tmpQuotedUsers = _cursor.getString(_cursorIndexOfQuotedUsers);
        _item.quotedUsers = _tmpQuotedUsers;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.type = _tmpType;
        final boolean _tmpIshidelocation;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIshidelocation);
        // Turns the stored integer back into a boolean: 0 becomes false and any other value true.
        _tmpIshidelocation = _tmp != 0;
        _item.ishidelocation = _tmpIshidelocation;
        final long _tmpSharecount;
        _tmpSharecount = _cursor.getLong(_cursorIndexOfSharecount);
        _item.sharecount = _tmpSharecount;
        final String _tmpQuotedTopics;
        _tmpQuotedTopics = _cursor.getString(_cursorIndexOfQuotedTopics);
        _item.quotedTopics = _tmpQuotedTopics;
        final long _tmpMusicid;
        _tmpMusicid = _cursor.getLong(_cursorIndexOfMusicid);
        _item.musicid = _tmpMusicid;
        final String _tmpMusictitle;
        _tmpMusictitle = _cursor.getString(_cursorIndexOfMusictitle);
        _item.musictitle = _tmpMusictitle;
        final long _tmpMusicuserid;
        _tmpMusicuserid = _cursor.getLong(_cursorIndexOfMusicuserid);
        _item.musicuserid = _tmpMusicuserid;
        final String _tmpMusicusername;
        _tmpMusicusername = _cursor.getString(_cursorIndexOfMusicusername);
        _item.musicusername = _tmpMusicusername;
        final long _tmpRewardcoincount;
        _tmpRewardcoincount = _cursor.getLong(_cursorIndexOfRewardcoincount);
        _item.rewardcoincount = _tmpRewardcoincount;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released. Both steps run even if the
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds an IN list with one placeholder per id. For example, three ids give "IN (?,?,?)" with
   * an argument count of 3.
   */
  @Override
  public List<PostEntity> queryBy(List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM PostEntity WHERE postid IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the argument count is just the number of ids.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order from position 1. A null id is bound as SQL NULL, which equals no
    // postid and so adds no row.
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // With no ORDER BY, rows need not come back in the order of ids. A duplicated id still yields
    // its row only once, because IN matches each row at most once.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfAuPostid = _cursor.getColumnIndexOrThrow("postid");
      final int _cursorIndexOfPosteruserid = _cursor.getColumnIndexOrThrow("posteruserid");
      final int _cursorIndexOfPosterheadicon = _cursor.getColumnIndexOrThrow("posterheadicon");
      final int _cursorIndexOfPosternickname = _cursor.getColumnIndexOrThrow("posternickname");
      final int _cursorIndexOfCreateat = _cursor.getColumnIndexOrThrow("createat");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfLikecount = _cursor.getColumnIndexOrThrow("likecount");
      final int _cursorIndexOfCommentcount = _cursor.getColumnIndexOrThrow("commentcount");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfSourceimgurllist = _cursor.getColumnIndexOrThrow("sourceimgurllist");
      final int _cursorIndexOfThumbimgurllist = _cursor.getColumnIndexOrThrow("thumbimgurllist");
      final int _cursorIndexOfQuotedUsers = _cursor.getColumnIndexOrThrow("quotedUsers");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfIshidelocation = _cursor.getColumnIndexOrThrow("ishidelocation");
      final int _cursorIndexOfSharecount = _cursor.getColumnIndexOrThrow("sharecount");
      final int _cursorIndexOfQuotedTopics = _cursor.getColumnIndexOrThrow("quotedTopics");
      final int _cursorIndexOfMusicid = _cursor.getColumnIndexOrThrow("musicid");
      final int _cursorIndexOfMusictitle = _cursor.getColumnIndexOrThrow("musictitle");
      final int _cursorIndexOfMusicuserid = _cursor.getColumnIndexOrThrow("musicuserid");
      final int _cursorIndexOfMusicusername = _cursor.getColumnIndexOrThrow("musicusername");
      final int _cursorIndexOfRewardcoincount = _cursor.getColumnIndexOrThrow("rewardcoincount");
      final List<PostEntity> _result = new ArrayList<PostEntity>(_cursor.getCount());
      // Each row is mapped field by field exactly as in the single-id query above.
      while(_cursor.moveToNext()) {
        final PostEntity _item_1;
        _item_1 = new PostEntity();
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.timestamp = _tmpTimestamp;
        final long _tmpAu_postid;
        _tmpAu_postid = _cursor.getLong(_cursorIndexOfAuPostid);
        _item_1.postid = _tmpAu_postid;
        final long _tmpPosteruserid;
        _tmpPosteruserid = _cursor.getLong(_cursorIndexOfPosteruserid);
        _item_1.posteruserid = _tmpPosteruserid;
        final String _tmpPosterheadicon;
        _tmpPosterheadicon = _cursor.getString(_cursorIndexOfPosterheadicon);
        _item_1.posterheadicon = _tmpPosterheadicon;
        final String _tmpPosternickname;
        _tmpPosternickname = _cursor.getString(_cursorIndexOfPosternickname);
        _item_1.posternickname = _tmpPosternickname;
        final long _tmpCreateat;
        _tmpCreateat = _cursor.getLong(_cursorIndexOfCreateat);
        _item_1.createat = _tmpCreateat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item_1.content = _tmpContent;
        final long _tmpLikecount;
        _tmpLikecount = _cursor.getLong(_cursorIndexOfLikecount);
        _item_1.likecount = _tmpLikecount;
        final long _tmpCommentcount;
        _tmpCommentcount = _cursor.getLong(_cursorIndexOfCommentcount);
        _item_1.commentcount = _tmpCommentcount;
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item_1.location = _tmpLocation;
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item_1.latitude = _tmpLatitude;
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item_1.longitude = _tmpLongitude;
        final String _tmpSourceimgurllist;
        _tmpSourceimgurllist = _cursor.getString(_cursorIndexOfSourceimgurllist);
        _item_1.sourceimgurllist = _tmpSourceimgurllist;
        final String _tmpThumbimgurllist;
        _tmpThumbimgurllist = _cursor.getString(_cursorIndexOfThumbimgurllist);
        _item_1.thumbimgurllist = _tmpThumbimgurllist;
        final String _tmpQuotedUsers;
        _tmpQuotedUsers = _cursor.getString(_cursorIndexOfQuotedUsers);
        _item_1.quotedUsers = _tmpQuotedUsers;
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item_1.type = _tmpType;
        final boolean _tmpIshidelocation;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIshidelocation);
        _tmpIshidelocation = _tmp != 0;
        _item_1.ishidelocation = _tmpIshidelocation;
        final long _tmpSharecount;
        _tmpSharecount = _cursor.getLong(_cursorIndexOfSharecount);
        _item_1.sharecount = _tmpSharecount;
        final String _tmpQuotedTopics;
        _tmpQuotedTopics = _cursor.getString(_cursorIndexOfQuotedTopics);
        _item_1.quotedTopics = _tmpQuotedTopics;
        final long _tmpMusicid;
        _tmpMusicid = _cursor.getLong(_cursorIndexOfMusicid);
        _item_1.musicid = _tmpMusicid;
        final String _tmpMusictitle;
        _tmpMusictitle = _cursor.getString(_cursorIndexOfMusictitle);
        _item_1.musictitle = _tmpMusictitle;
        final long _tmpMusicuserid;
        _tmpMusicuserid = _cursor.getLong(_cursorIndexOfMusicuserid);
        _item_1.musicuserid = _tmpMusicuserid;
        final String _tmpMusicusername;
        _tmpMusicusername = _cursor.getString(_cursorIndexOfMusicusername);
        _item_1.musicusername = _tmpMusicusername;
        final long _tmpRewardcoincount;
        _tmpRewardcoincount = _cursor.getLong(_cursorIndexOfRewardcoincount);
        _item_1.rewardcoincount = _tmpRewardcoincount;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first column of the first row as an int, or 0 when the query yields no rows. For
   * example, a count query returning 7 gives 7. An empty result and a stored 0 cannot be told
   * apart.
   */
  @Override
  int executeQuery(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Only the cursor is closed here. The query object comes from the caller and is not
      // released.
      _cursor.close();
    }
  }
}
