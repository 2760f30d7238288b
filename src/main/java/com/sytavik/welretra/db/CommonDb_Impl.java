/*
 * Creates and checks the Room schema for CommonDb and hands out its DAOs. The schema has four
 * tables: PostEntity, VideoPlayEntity, BriefUserInfoEntity and AnalyticsEntity. createOpenHelper
 * wraps a RoomOpenHelper delegate in the configured SupportSQLiteOpenHelper factory, so the
 * helper's lifecycle drives table creation, dropping, opening and migration checks, not direct
 * calls. On open, the delegate stores the live database and starts the invalidation tracker, whose
 * table list comes from createInvalidationTracker. clearAllTables runs in a transaction owned by
 * this instance, which is also the lock and the database handed to the four lazily built DAOs.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class CommonDb_Impl extends CommonDb {
  /**
   * Each cached DAO is created on its first request. The fields are volatile, so a thread that
   * reads a non-null value outside the lock sees a fully constructed object.
   */
  private volatile PostDao _postDao;

  private volatile VideoPlayDao _videoPlayDao;

  private volatile BriefUserInfoDao _briefUserInfoDao;

  private volatile AnalyticsDao _analyticsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(5) declares schema version 5. The first trailing string must stay equal to the hash
    // written into room_master_table in createAllTables, or opening an existing database fails
    // RoomOpenHelper's identity check.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run against a file that already holds the table. Because postid
        // is the primary key, a second row with the same postid fails unless the insert names a
        // conflict clause.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PostEntity` (`timestamp` INTEGER NOT NULL, `postid` INTEGER NOT NULL, `posteruserid` INTEGER NOT NULL, `posterheadicon` TEXT, `posternickname` TEXT, `createat` INTEGER NOT NULL, `content` TEXT, `likecount` INTEGER NOT NULL, `commentcount` INTEGER NOT NULL, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `sourceimgurllist` TEXT, `thumbimgurllist` TEXT, `quotedUsers` TEXT, `type` INTEGER NOT NULL, `ishidelocation` INTEGER NOT NULL, `sharecount` INTEGER NOT NULL, `quotedTopics` TEXT, `musicid` INTEGER NOT NULL, `musictitle` TEXT, `musicuserid` INTEGER NOT NULL, `musicusername` TEXT, `rewardcoincount` INTEGER NOT NULL, PRIMARY KEY(`postid`))");
        // validateMigration expects this exact index name and column list, so any change here must
        // be made there too.
        _db.execSQL("CREATE  INDEX `index_PostEntity_postid` ON `PostEntity` (`postid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlayEntity` (`timestamp` INTEGER NOT NULL, `stringurl` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`stringurl`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BriefUserInfoEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `viplevel` INTEGER NOT NULL, `nickname` TEXT, `avatarurl` TEXT, `thumbavatarurl` TEXT, PRIMARY KEY(`userid`))");
        // id is AUTOINCREMENT, so SQLite assigns increasing ids and does not reuse those of
        // deleted rows. The other tables use keys the caller supplies.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AnalyticsEntity` (`timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `extinfo` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at one identity row, even when createAllTables
        // runs again after dropAllTables.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8f742858ba284d960de948cdd73ae1ac\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place here; its row is overwritten when createAllTables
        // runs again.
        _db.execSQL("DROP TABLE IF EXISTS `PostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoPlayEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BriefUserInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `AnalyticsEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks run in list order; a null list means none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker prepared before any callback's
        // onOpen runs, so callbacks see an initialized instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected TableInfo for each table and compares it with what TableInfo.read
        // finds in the migrated file; the first mismatch throws IllegalStateException showing
        // both. In Column(name, type, notNull, pk), the last argument is the primary-key position:
        // 1 marks postid as the only key column, and 0 means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsPostEntity = new HashMap<String, TableInfo.Column>(24);
        _columnsPostEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsPostEntity.put("postid", new TableInfo.Column("postid", "INTEGER", true, 1));
        _columnsPostEntity.put("posteruserid", new TableInfo.Column("posteruserid", "INTEGER", true, 0));
        _columnsPostEntity.put("posterheadicon", new TableInfo.Column("posterheadicon", "TEXT", false, 0));
        _columnsPostEntity.put("posternickname", new TableInfo.Column("posternickname", "TEXT", false, 0));
        _columnsPostEntity.put("createat", new TableInfo.Column("createat", "INTEGER", true, 0));
        _columnsPostEntity.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsPostEntity.put("likecount", new TableInfo.Column("likecount", "INTEGER", true, 0));
        _columnsPostEntity.put("commentcount", new TableInfo.Column("commentcount", "INTEGER", true, 0));
        _columnsPostEntity.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsPostEntity.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsPostEntity.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsPostEntity.put("sourceimgurllist", new TableInfo.Column("sourceimgurllist", "TEXT", false, 0));
        _columnsPostEntity.put("thumbimgurllist", new TableInfo.Column("thumbimgurllist", "TEXT", false, 0));
        _columnsPostEntity.put("quotedUsers", new TableInfo.Column("quotedUsers", "TEXT", false, 0));
        _columnsPostEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPostEntity.put("ishidelocation", new TableInfo.Column("ishidelocation", "INTEGER", true, 0));
        _columnsPostEntity.put("sharecount", new TableInfo.Column("sharecount", "INTEGER", true, 0));
        _columnsPostEntity.put("quotedTopics", new TableInfo.Column("quotedTopics", "TEXT", false, 0));
        _columnsPostEntity.put("musicid", new TableInfo.Column("musicid", "INTEGER", true, 0));
        _columnsPostEntity.put("musictitle", new TableInfo.Column("musictitle", "TEXT", false, 0));
        _columnsPostEntity.put("musicuserid", new TableInfo.Column("musicuserid", "INTEGER", true, 0));
        _columnsPostEntity.put("musicusername", new TableInfo.Column("musicusername", "TEXT", false, 0));
        _columnsPostEntity.put("rewardcoincount", new TableInfo.Column("rewardcoincount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostEntity = new HashSet<TableInfo.Index>(1);
        // false marks the index as non-unique, matching the plain CREATE INDEX in createAllTables.
        _indicesPostEntity.add(new TableInfo.Index("index_PostEntity_postid", false, Arrays.asList("postid")));
        final TableInfo _infoPostEntity = new TableInfo("PostEntity", _columnsPostEntity, _foreignKeysPostEntity, _indicesPostEntity);
        final TableInfo _existingPostEntity = TableInfo.read(_db, "PostEntity");
        // Columns are compared as a map and indices as a set, so the order of the puts above has
        // no effect.
        if (! _infoPostEntity.equals(_existingPostEntity)) {
          throw new IllegalStateException("Migration didn't properly handle PostEntity(com.sytavik.welretra.db.PostEntity).\n"
                  + " Expected:\n" + _infoPostEntity + "\n"
                  + " Found:\n" + _existingPostEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoPlayEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoPlayEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsVideoPlayEntity.put("stringurl", new TableInfo.Column("stringurl", "TEXT", true, 1));
        _columnsVideoPlayEntity.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlayEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoPlayEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoPlayEntity = new TableInfo("VideoPlayEntity", _columnsVideoPlayEntity, _foreignKeysVideoPlayEntity, _indicesVideoPlayEntity);
        final TableInfo _existingVideoPlayEntity = TableInfo.read(_db, "VideoPlayEntity");
        if (! _infoVideoPlayEntity.equals(_existingVideoPlayEntity)) {
          throw new IllegalStateException("Migration didn't properly handle VideoPlayEntity(com.sytavik.welretra.db.VideoPlayEntity).\n"
                  + " Expected:\n" + _infoVideoPlayEntity + "\n"
                  + " Found:\n" + _existingVideoPlayEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsBriefUserInfoEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsBriefUserInfoEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBriefUserInfoEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsBriefUserInfoEntity.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        _columnsBriefUserInfoEntity.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("avatarurl", new TableInfo.Column("avatarurl", "TEXT", false, 0));
        _columnsBriefUserInfoEntity.put("thumbavatarurl", new TableInfo.Column("thumbavatarurl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBriefUserInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBriefUserInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBriefUserInfoEntity = new TableInfo("BriefUserInfoEntity", _columnsBriefUserInfoEntity, _foreignKeysBriefUserInfoEntity, _indicesBriefUserInfoEntity);
        final TableInfo _existingBriefUserInfoEntity = TableInfo.read(_db, "BriefUserInfoEntity");
        if (! _infoBriefUserInfoEntity.equals(_existingBriefUserInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BriefUserInfoEntity(com.sytavik.welretra.db.BriefUserInfoEntity).\n"
                  + " Expected:\n" + _infoBriefUserInfoEntity + "\n"
                  + " Found:\n" + _existingBriefUserInfoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsAnalyticsEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsAnalyticsEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // The inline INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL declaration is expected to read
        // back as a NOT NULL INTEGER at key position 1.
        _columnsAnalyticsEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAnalyticsEntity.put("userid", new TableInfo.Column("userid", "INTEGER", true, 0));
        _columnsAnalyticsEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsAnalyticsEntity.put("extinfo", new TableInfo.Column("extinfo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsEntity = new TableInfo("AnalyticsEntity", _columnsAnalyticsEntity, _foreignKeysAnalyticsEntity, _indicesAnalyticsEntity);
        final TableInfo _existingAnalyticsEntity = TableInfo.read(_db, "AnalyticsEntity");
        if (! _infoAnalyticsEntity.equals(_existingAnalyticsEntity)) {
          throw new IllegalStateException("Migration didn't properly handle AnalyticsEntity(com.sytavik.welretra.db.AnalyticsEntity).\n"
                  + " Expected:\n" + _infoAnalyticsEntity + "\n"
                  + " Found:\n" + _existingAnalyticsEntity);
        }
      }
    }, "8f742858ba284d960de948cdd73ae1ac", "1c9ecd1f83ecd1cf5587627c2cf806d5");
    // Installing the RoomOpenHelper as the callback lets the platform helper's create, upgrade and
    // open hooks reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The helper is only built here; the file opens on the first getWritableDatabase or
    // getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables listed here can notify observers of writes, so each new table must be added.
    return new InvalidationTracker(this, "PostEntity","VideoPlayEntity","BriefUserInfoEntity","AnalyticsEntity");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes, checkpoint and VACUUM below can
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction, so if any of them throws, no table is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PostEntity`");
      _db.execSQL("DELETE FROM `VideoPlayEntity`");
      _db.execSQL("DELETE FROM `BriefUserInfoEntity`");
      _db.execSQL("DELETE FROM `AnalyticsEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it happens even after a failed delete. A full WAL checkpoint
      // moves logged pages into the main file before VACUUM, and the cursor is closed at once
      // because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. It is skipped when a caller's outer
      // transaction is still open, because then endTransaction above closed only the inner level.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PostDao postDao() {
    // Double-checked locking: once the DAO exists, the fast path skips synchronization. The second
    // null check inside the lock keeps two racing threads from building two instances.
    if (_postDao != null) {
      return _postDao;
    } else {
      synchronized(this) {
        if(_postDao == null) {
          _postDao = new PostDao_Impl(this);
        }
        return _postDao;
      }
    }
  }

  @Override
  public VideoPlayDao videoPlayDao() {
    if (_videoPlayDao != null) {
      return _videoPlayDao;
    } else {
      synchronized(this) {
        if(_videoPlayDao == null) {
          _videoPlayDao = new VideoPlayDao_Impl(this);
        }
        return _videoPlayDao;
      }
    }
  }

  @Override
  public BriefUserInfoDao briefUserInfoDao() {
    if (_briefUserInfoDao != null) {
      return _briefUserInfoDao;
    } else {
      synchronized(this) {
        if(_briefUserInfoDao == null) {
          _briefUserInfoDao = new BriefUserInfoDao_Impl(this);
        }
        return _briefUserInfoDao;
      }
    }
  }

  @Override
  public AnalyticsDao analyticsDao() {
    // Uses the same pattern as postDao and shares the same lock object.
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          _analyticsDao = new AnalyticsDao_Impl(this);
        }
        return _analyticsDao;
      }
    }
  }
}
