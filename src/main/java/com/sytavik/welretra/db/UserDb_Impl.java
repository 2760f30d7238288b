/*
 * Implements the Room database UserDb on top of SQLite: it declares the schema of nineteen tables,
 * checks an upgraded database against that schema, empties every table on request and hands out
 * one lazily built DAO object per accessor. createOpenHelper wraps a RoomOpenHelper whose
 * anonymous delegate supplies the create, drop, open and validate steps, and then lets the
 * configured factory build the SQLite helper that owns the file. When the database opens, the
 * delegate stores the connection in mDatabase and initializes the invalidation tracker, which
 * watches the table names listed in createInvalidationTracker. A table added or changed must be
 * updated the same way in createAllTables, dropAllTables, validateMigration,
 * createInvalidationTracker and clearAllTables. The string written into room_master_table must
 * equal the first string passed to RoomOpenHelper.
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

/**
 * Concrete UserDb. The helper returned by createOpenHelper is the one the superclass later returns
 * from getOpenHelper, which clearAllTables uses. Each DAO accessor caches its instance in one of
 * the volatile fields below.
 */
@SuppressWarnings("unchecked")
public class UserDb_Impl extends UserDb {
  /**
   * Cached DAO instances. Each field starts null and is assigned at most once, by its accessor,
   * while holding the lock on this object. Because the fields are volatile, the accessor's
   * unsynchronized first read sees a fully built object even when another thread created it.
   */
  private volatile LikedPostDao _likedPostDao;

  private volatile LikedCommentDao _likedCommentDao;

  private volatile BlockedPostDao _blockedPostDao;

  private volatile BlockedUserDao _blockedUserDao;

  private volatile UserRecordDao _userRecordDao;

  /**
   * Backs the accessor welretraContactsDao; the field and the method use different names for the
   * same instance.
   */
  private volatile WelretraUserDao _welretraUserDao;

  private volatile PostReadDao _postReadDao;

  private volatile SharedPostDao _sharedPostDao;

  private volatile QunInfoDao _qunInfoDao;

  private volatile QunMemberInfoDao _qunMemberInfoDao;

  private volatile QunMemberRelationDao _qunMemberRelationDao;

  private volatile IMOtherSideUserPermissionDao _iMOtherSideUserPermissionDao;

  /**
   * Backs favoriteMusicDao; like the others, it stays null until that accessor is first called.
   */
  private volatile FavoriteMusicDao _favoriteMusicDao;

  private volatile UploadFileDao _uploadFileDao;

  private volatile ChatRoomDao _chatRoomDao;

  /**
   * Backs imDesignatedDao, the last of the sixteen cached DAOs.
   */
  private volatile IMDesignatedDao _iMDesignatedDao;

  /**
   * Called by the RoomDatabase superclass while it initializes, so the delegate's callbacks are
   * wired up before any DAO runs a query.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(9) declares schema version 9. RoomOpenHelper compares this number with the version
    // stored in the file. Depending on the result, it creates the schema, runs the migrations from
    // the configuration and then validateMigration, or drops and recreates the tables if the
    // configuration allows that. Each step calls back into this delegate.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      // Builds every table and index for a database that has none yet, or after dropAllTables has
      // removed them. Tables use IF NOT EXISTS but the index statements do not, so the indexes
      // must be absent. That holds after dropAllTables, because SQLite drops a table's indexes
      // along with the table.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Liked posts are keyed by postId alone, so liking the same post again cannot add a second
        // row. timestamp is a NOT NULL integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LikedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        // A non-unique index on the primary-key column. validateMigration expects it under exactly
        // this name, so renaming it here alone would make every upgraded database fail validation.
        _db.execSQL("CREATE  INDEX `index_LikedPostEntity_postId` ON `LikedPostEntity` (`postId`)");
        // Same layout as the liked-post table, but keyed by commentId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LikedCommentEntity` (`timestamp` INTEGER NOT NULL, `commentId` INTEGER NOT NULL, PRIMARY KEY(`commentId`))");
        _db.execSQL("CREATE  INDEX `index_LikedCommentEntity_commentId` ON `LikedCommentEntity` (`commentId`)");
        // Blocked posts share the liked-post layout of timestamp plus postId key, with their own
        // index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        _db.execSQL("CREATE  INDEX `index_BlockedPostEntity_postId` ON `BlockedPostEntity` (`postId`)");
        // Blocked users are keyed by userId with the same timestamp column and a single-column
        // index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedUserEntity` (`timestamp` INTEGER NOT NULL, `userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE  INDEX `index_BlockedUserEntity_userId` ON `BlockedUserEntity` (`userId`)");
        // Key/value store: recordKey is the TEXT primary key and may not be null, while
        // recordValue may be null. No separate index is created, and validateMigration expects
        // none.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserRecordEntity` (`recordKey` TEXT NOT NULL, `recordValue` TEXT, PRIMARY KEY(`recordKey`))");
        // The four WelretraUser tables share userid as key plus headicon, nickname, synopsis and
        // viplevel. Only this one adds relationtype.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserMyContactsEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, `relationtype` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        // Same five columns as the contacts table, without relationtype.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserRandomEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserUnFollowerEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WelretraUserBlockEntity` (`userid` INTEGER NOT NULL, `headicon` TEXT, `nickname` TEXT, `synopsis` TEXT, `viplevel` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        // The key column is spelled postid here, unlike postId in the liked, blocked and shared
        // post tables. Validation compares names exactly, so the spelling must stay consistent
        // with validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PostReadEntity` (`timestamp` INTEGER NOT NULL, `postid` INTEGER NOT NULL, PRIMARY KEY(`postid`))");
        _db.execSQL("CREATE  INDEX `index_PostReadEntity_postid` ON `PostReadEntity` (`postid`)");
        // Group data keyed by qunid. latitude and longitude are REAL NOT NULL, so a group without
        // coordinates still needs numeric values in them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QunInfoEntity` (`qunid` INTEGER NOT NULL, `ownerUserid` INTEGER NOT NULL, `groupname` TEXT, `groupheadurl` TEXT, `groupthumbheadurl` TEXT, `announce` TEXT, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `qunType` INTEGER NOT NULL, `scale` INTEGER NOT NULL, `authority` INTEGER NOT NULL, `notDisturb` INTEGER NOT NULL, PRIMARY KEY(`qunid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QunMemberInfoEntity` (`userid` INTEGER NOT NULL, `avatarurl` TEXT, `thumbavatarurl` TEXT, `nickname` TEXT, PRIMARY KEY(`userid`))");
        // Membership pairs. The composite key (qunid, userid) allows one row per user per group,
        // and the two single-column indexes serve lookups starting from either side.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QunMemberRelationEntity` (`qunid` INTEGER NOT NULL, `userid` INTEGER NOT NULL, PRIMARY KEY(`qunid`, `userid`))");
        _db.execSQL("CREATE  INDEX `index_QunMemberRelationEntity_qunid` ON `QunMemberRelationEntity` (`qunid`)");
        _db.execSQL("CREATE  INDEX `index_QunMemberRelationEntity_userid` ON `QunMemberRelationEntity` (`userid`)");
        // One row per post, carrying sharedFlag next to the timestamp.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SharedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, `sharedFlag` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        _db.execSQL("CREATE  INDEX `index_SharedPostEntity_postId` ON `SharedPostEntity` (`postId`)");
        // Keyed by userid, with a NOT NULL permissioncode and an optional text permissioninfo.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IMOtherSideUserPermissionEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `permissioncode` INTEGER NOT NULL, `permissioninfo` TEXT, PRIMARY KEY(`userid`))");
        // duration is declared TEXT, not INTEGER, while musicuserid, status, isfavorite and
        // createtime are NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MusicInfoEntity` (`musicid` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `musicurl` TEXT, `duration` TEXT, `musicnickname` TEXT, `musicuserid` INTEGER NOT NULL, `imageurl` TEXT, `status` INTEGER NOT NULL, `isfavorite` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`musicid`))");
        // Upload progress is keyed by the pair (operationId, filePath), both NOT NULL TEXT. One
        // operation can therefore hold several files, and the same path can appear under different
        // operations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UploadFileSegment` (`operationId` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `uploadSize` INTEGER NOT NULL, `uploadId` TEXT, `uploadSign` TEXT, `uploadIndex` INTEGER NOT NULL, PRIMARY KEY(`operationId`, `filePath`))");
        // One row per roomid, with the room details kept as nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatRoomEntity` (`timestamp` INTEGER NOT NULL, `roomid` INTEGER NOT NULL, `chatroominfo` TEXT, PRIMARY KEY(`roomid`))");
        // Keyed by chatId, so each chat has at most one row. messageId is a plain NOT NULL column,
        // not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IMDesignatedEntity` (`timestamp` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `message` TEXT, PRIMARY KEY(`chatId`))");
        // room_master_table is created last and is not dropped by dropAllTables, so it survives a
        // drop-and-recreate cycle.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity string under a fixed id, and INSERT OR REPLACE keeps a single
        // row for that id. When the database opens, RoomOpenHelper compares this stored string
        // with the one given to its constructor, so the two literals must stay equal.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"80aa912bda8a5b0ab16619ca4022de8a\")");
      }

      // Removes the nineteen entity tables, for example when a destructive fallback replaces a
      // missing migration. room_master_table is left in place, and the following createAllTables
      // overwrites its row. Indexes go away with their tables, so no DROP INDEX is needed.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run against an older or partly built schema that lacks some of these
        // tables.
        _db.execSQL("DROP TABLE IF EXISTS `LikedPostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `LikedCommentEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BlockedPostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `BlockedUserEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserRecordEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserMyContactsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserRandomEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserUnFollowerEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `WelretraUserBlockEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `PostReadEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `QunInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `QunMemberInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `QunMemberRelationEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SharedPostEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `IMOtherSideUserPermissionEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MusicInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UploadFileSegment`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatRoomEntity`");
        // This list must cover every CREATE TABLE above; a table left out would survive the drop,
        // and its IF NOT EXISTS create would keep the old structure.
        _db.execSQL("DROP TABLE IF EXISTS `IMDesignatedEntity`");
      }

      // Runs for a brand-new database once the tables exist. The null check covers a build with no
      // callbacks registered, and the indexed loop calls each callback in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each callback receives the same connection that createAllTables just used.
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs every time the database is opened, after any create or upgrade step.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection before the tracker and the callbacks run, so anything they trigger
        // through the RoomDatabase already sees an open database.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection before any user callback runs.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // User onOpen callbacks run last, in list order, once the database and tracker are
            // ready.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations have been applied to an existing file. For each table in turn it
      // builds the expected TableInfo from hard-coded columns, foreign keys and indexes, reads the
      // live structure with TableInfo.read and compares the two. The first mismatch throws
      // IllegalStateException with both descriptions, so the tables after it are not checked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLikedPost = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, SQL type, not-null flag and primary-key position. timestamp
        // has position 0, meaning it is outside the key. postId has position 1 and is the only key
        // column. Both mirror the CREATE TABLE statement.
        _columnsLikedPost.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsLikedPost.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1));
        // No table in this schema declares foreign keys, so every expected foreign-key set is
        // empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLikedPost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLikedPost = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag and column list. The flag is false here, matching
        // the plain CREATE INDEX.
        _indicesLikedPost.add(new TableInfo.Index("index_LikedPostEntity_postId", false, Arrays.asList("postId")));
        final TableInfo _infoLikedPost = new TableInfo("LikedPostEntity", _columnsLikedPost, _foreignKeysLikedPost, _indicesLikedPost);
        // Reads the actual columns, foreign keys and indexes of the table from the database being
        // validated.
        final TableInfo _existingLikedPost = TableInfo.read(_db, "LikedPostEntity");
        // Equality covers the table name, columns, foreign keys and indexes, so an extra index or
        // a changed nullability fails just like a missing column.
        if (! _infoLikedPost.equals(_existingLikedPost)) {
          throw new IllegalStateException("Migration didn't properly handle LikedPostEntity(com.sytavik.welretra.db.LikedPostEntity).\n"
                  + " Expected:\n" + _infoLikedPost + "\n"
                  + " Found:\n" + _existingLikedPost);
        }
        final HashMap<String, TableInfo.Column> _columnsLikedComment = new HashMap<String, TableInfo.Column>(2);
        _columnsLikedComment.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // commentId is the single key column at position 1, with timestamp outside the key.
        _columnsLikedComment.put("commentId", new TableInfo.Column("commentId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLikedComment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLikedComment = new HashSet<TableInfo.Index>(1);
        _indicesLikedComment.add(new TableInfo.Index("index_LikedCommentEntity_commentId", false, Arrays.asList("commentId")));
        final TableInfo _infoLikedComment = new TableInfo("LikedCommentEntity", _columnsLikedComment, _foreignKeysLikedComment, _indicesLikedComment);
        final TableInfo _existingLikedComment = TableInfo.read(_db, "LikedCommentEntity");
        if (! _infoLikedComment.equals(_existingLikedComment)) {
          throw new IllegalStateException("Migration didn't properly handle LikedCommentEntity(com.sytavik.welretra.db.LikedCommentEntity).\n"
                  + " Expected:\n" + _infoLikedComment + "\n"
                  + " Found:\n" + _existingLikedComment);
        }
        final HashMap<String, TableInfo.Column> _columnsBlockedPost = new HashMap<String, TableInfo.Column>(2);
        _columnsBlockedPost.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBlockedPost.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedPost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedPost = new HashSet<TableInfo.Index>(1);
        // The expected index name must match the CREATE INDEX name for BlockedPostEntity character
        // for character.
        _indicesBlockedPost.add(new TableInfo.Index("index_BlockedPostEntity_postId", false, Arrays.asList("postId")));
        final TableInfo _infoBlockedPost = new TableInfo("BlockedPostEntity", _columnsBlockedPost, _foreignKeysBlockedPost, _indicesBlockedPost);
        final TableInfo _existingBlockedPost = TableInfo.read(_db, "BlockedPostEntity");
        if (! _infoBlockedPost.equals(_existingBlockedPost)) {
          throw new IllegalStateException("Migration didn't properly handle BlockedPostEntity(com.sytavik.welretra.db.BlockedPostEntity).\n"
                  + " Expected:\n" + _infoBlockedPost + "\n"
                  + " Found:\n" + _existingBlockedPost);
        }
        final HashMap<String, TableInfo.Column> _columnsBlockedUser = new HashMap<String, TableInfo.Column>(2);
        _columnsBlockedUser.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsBlockedUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedUser = new HashSet<TableInfo.Index>(1);
        // Same pattern for blocked users: one NOT NULL timestamp, key userId, one non-unique
        // index.
        _indicesBlockedUser.add(new TableInfo.Index("index_BlockedUserEntity_userId", false, Arrays.asList("userId")));
        final TableInfo _infoBlockedUser = new TableInfo("BlockedUserEntity", _columnsBlockedUser, _foreignKeysBlockedUser, _indicesBlockedUser);
        final TableInfo _existingBlockedUser = TableInfo.read(_db, "BlockedUserEntity");
        if (! _infoBlockedUser.equals(_existingBlockedUser)) {
          throw new IllegalStateException("Migration didn't properly handle BlockedUserEntity(com.sytavik.welretra.db.BlockedUserEntity).\n"
                  + " Expected:\n" + _infoBlockedUser + "\n"
                  + " Found:\n" + _existingBlockedUser);
        }
        final HashMap<String, TableInfo.Column> _columnsUserRecord = new HashMap<String, TableInfo.Column>(2);
        // Here the key column is TEXT: recordKey has position 1 and is not null. recordValue is
        // nullable with position 0, matching a `recordValue` TEXT column declared without NOT
        // NULL.
        _columnsUserRecord.put("recordKey", new TableInfo.Column("recordKey", "TEXT", true, 1));
        _columnsUserRecord.put("recordValue", new TableInfo.Column("recordValue", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRecord = new HashSet<TableInfo.ForeignKey>(0);
        // An empty expected index set: because UserRecordEntity is created without an index, an
        // index added by a migration would make validation fail.
        final HashSet<TableInfo.Index> _indicesUserRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserRecord = new TableInfo("UserRecordEntity", _columnsUserRecord, _foreignKeysUserRecord, _indicesUserRecord);
        final TableInfo _existingUserRecord = TableInfo.read(_db, "UserRecordEntity");
        if (! _infoUserRecord.equals(_existingUserRecord)) {
          throw new IllegalStateException("Migration didn't properly handle UserRecordEntity(com.sytavik.welretra.db.UserRecordEntity).\n"
                  + " Expected:\n" + _infoUserRecord + "\n"
                  + " Found:\n" + _existingUserRecord);
        }
        // The capacity given to each HashMap equals the table's column count, six here, and
        // thirteen for QunInfoEntity further down.
        final HashMap<String, TableInfo.Column> _columnsWelretraUserMyContacts = new HashMap<String, TableInfo.Column>(6);
        _columnsWelretraUserMyContacts.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserMyContacts.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserMyContacts.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserMyContacts.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserMyContacts.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        // relationtype exists only in this table. The other three WelretraUser tables share the
        // remaining five columns but are validated separately, so a change to one does not carry
        // over to the others.
        _columnsWelretraUserMyContacts.put("relationtype", new TableInfo.Column("relationtype", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserMyContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserMyContacts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserMyContacts = new TableInfo("WelretraUserMyContactsEntity", _columnsWelretraUserMyContacts, _foreignKeysWelretraUserMyContacts, _indicesWelretraUserMyContacts);
        final TableInfo _existingWelretraUserMyContacts = TableInfo.read(_db, "WelretraUserMyContactsEntity");
        if (! _infoWelretraUserMyContacts.equals(_existingWelretraUserMyContacts)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserMyContactsEntity(com.sytavik.welretra.db.WelretraUserMyContactsEntity).\n"
                  + " Expected:\n" + _infoWelretraUserMyContacts + "\n"
                  + " Found:\n" + _existingWelretraUserMyContacts);
        }
        // The remaining WelretraUser tables expect five columns each, with only userid in the key
        // and viplevel NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsWelretraUserRandom = new HashMap<String, TableInfo.Column>(5);
        _columnsWelretraUserRandom.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserRandom.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserRandom.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserRandom.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserRandom.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserRandom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserRandom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserRandom = new TableInfo("WelretraUserRandomEntity", _columnsWelretraUserRandom, _foreignKeysWelretraUserRandom, _indicesWelretraUserRandom);
        final TableInfo _existingWelretraUserRandom = TableInfo.read(_db, "WelretraUserRandomEntity");
        if (! _infoWelretraUserRandom.equals(_existingWelretraUserRandom)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserRandomEntity(com.sytavik.welretra.db.WelretraUserRandomEntity).\n"
                  + " Expected:\n" + _infoWelretraUserRandom + "\n"
                  + " Found:\n" + _existingWelretraUserRandom);
        }
        final HashMap<String, TableInfo.Column> _columnsWelretraUserUnFollower = new HashMap<String, TableInfo.Column>(5);
        _columnsWelretraUserUnFollower.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserUnFollower.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserUnFollower.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserUnFollower.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserUnFollower.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserUnFollower = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserUnFollower = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserUnFollower = new TableInfo("WelretraUserUnFollowerEntity", _columnsWelretraUserUnFollower, _foreignKeysWelretraUserUnFollower, _indicesWelretraUserUnFollower);
        final TableInfo _existingWelretraUserUnFollower = TableInfo.read(_db, "WelretraUserUnFollowerEntity");
        if (! _infoWelretraUserUnFollower.equals(_existingWelretraUserUnFollower)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserUnFollowerEntity(com.sytavik.welretra.db.WelretraUserUnFollowerEntity).\n"
                  + " Expected:\n" + _infoWelretraUserUnFollower + "\n"
                  + " Found:\n" + _existingWelretraUserUnFollower);
        }
        final HashMap<String, TableInfo.Column> _columnsWelretraUserBlock = new HashMap<String, TableInfo.Column>(5);
        _columnsWelretraUserBlock.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsWelretraUserBlock.put("headicon", new TableInfo.Column("headicon", "TEXT", false, 0));
        _columnsWelretraUserBlock.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsWelretraUserBlock.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0));
        _columnsWelretraUserBlock.put("viplevel", new TableInfo.Column("viplevel", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelretraUserBlock = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWelretraUserBlock = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWelretraUserBlock = new TableInfo("WelretraUserBlockEntity", _columnsWelretraUserBlock, _foreignKeysWelretraUserBlock, _indicesWelretraUserBlock);
        final TableInfo _existingWelretraUserBlock = TableInfo.read(_db, "WelretraUserBlockEntity");
        if (! _infoWelretraUserBlock.equals(_existingWelretraUserBlock)) {
          throw new IllegalStateException("Migration didn't properly handle WelretraUserBlockEntity(com.sytavik.welretra.db.WelretraUserBlockEntity).\n"
                  + " Expected:\n" + _infoWelretraUserBlock + "\n"
                  + " Found:\n" + _existingWelretraUserBlock);
        }
        final HashMap<String, TableInfo.Column> _columnsPostRead = new HashMap<String, TableInfo.Column>(2);
        _columnsPostRead.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // Worked check: the CREATE statement declares `postid` INTEGER NOT NULL as PRIMARY KEY,
        // which gives type INTEGER, not-null true and key position 1. The index expected below
        // uses the same lowercase spelling.
        _columnsPostRead.put("postid", new TableInfo.Column("postid", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostRead = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostRead = new HashSet<TableInfo.Index>(1);
        _indicesPostRead.add(new TableInfo.Index("index_PostReadEntity_postid", false, Arrays.asList("postid")));
        final TableInfo _infoPostRead = new TableInfo("PostReadEntity", _columnsPostRead, _foreignKeysPostRead, _indicesPostRead);
        final TableInfo _existingPostRead = TableInfo.read(_db, "PostReadEntity");
        if (! _infoPostRead.equals(_existingPostRead)) {
          throw new IllegalStateException("Migration didn't properly handle PostReadEntity(com.sytavik.welretra.db.PostReadEntity).\n"
                  + " Expected:\n" + _infoPostRead + "\n"
                  + " Found:\n" + _existingPostRead);
        }
        final HashMap<String, TableInfo.Column> _columnsQunInfo = new HashMap<String, TableInfo.Column>(13);
        _columnsQunInfo.put("qunid", new TableInfo.Column("qunid", "INTEGER", true, 1));
        _columnsQunInfo.put("ownerUserid", new TableInfo.Column("ownerUserid", "INTEGER", true, 0));
        _columnsQunInfo.put("groupname", new TableInfo.Column("groupname", "TEXT", false, 0));
        _columnsQunInfo.put("groupheadurl", new TableInfo.Column("groupheadurl", "TEXT", false, 0));
        _columnsQunInfo.put("groupthumbheadurl", new TableInfo.Column("groupthumbheadurl", "TEXT", false, 0));
        _columnsQunInfo.put("announce", new TableInfo.Column("announce", "TEXT", false, 0));
        _columnsQunInfo.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        // latitude and longitude are the only REAL columns in the schema, and both are NOT NULL.
        _columnsQunInfo.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsQunInfo.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsQunInfo.put("qunType", new TableInfo.Column("qunType", "INTEGER", true, 0));
        _columnsQunInfo.put("scale", new TableInfo.Column("scale", "INTEGER", true, 0));
        _columnsQunInfo.put("authority", new TableInfo.Column("authority", "INTEGER", true, 0));
        _columnsQunInfo.put("notDisturb", new TableInfo.Column("notDisturb", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQunInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQunInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQunInfo = new TableInfo("QunInfoEntity", _columnsQunInfo, _foreignKeysQunInfo, _indicesQunInfo);
        final TableInfo _existingQunInfo = TableInfo.read(_db, "QunInfoEntity");
        if (! _infoQunInfo.equals(_existingQunInfo)) {
          throw new IllegalStateException("Migration didn't properly handle QunInfoEntity(com.sytavik.welretra.db.QunInfoEntity).\n"
                  + " Expected:\n" + _infoQunInfo + "\n"
                  + " Found:\n" + _existingQunInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsQunMemberInfo = new HashMap<String, TableInfo.Column>(4);
        // Keyed by userid only, so a user's avatar and nickname are held once, however many groups
        // list that user in the relation table.
        _columnsQunMemberInfo.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsQunMemberInfo.put("avatarurl", new TableInfo.Column("avatarurl", "TEXT", false, 0));
        _columnsQunMemberInfo.put("thumbavatarurl", new TableInfo.Column("thumbavatarurl", "TEXT", false, 0));
        _columnsQunMemberInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQunMemberInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQunMemberInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQunMemberInfo = new TableInfo("QunMemberInfoEntity", _columnsQunMemberInfo, _foreignKeysQunMemberInfo, _indicesQunMemberInfo);
        final TableInfo _existingQunMemberInfo = TableInfo.read(_db, "QunMemberInfoEntity");
        if (! _infoQunMemberInfo.equals(_existingQunMemberInfo)) {
          throw new IllegalStateException("Migration didn't properly handle QunMemberInfoEntity(com.sytavik.welretra.db.QunMemberInfoEntity).\n"
                  + " Expected:\n" + _infoQunMemberInfo + "\n"
                  + " Found:\n" + _existingQunMemberInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsQunMemberRelation = new HashMap<String, TableInfo.Column>(2);
        // Positions 1 and 2 record the order of the composite key, following PRIMARY KEY(`qunid`,
        // `userid`).
        _columnsQunMemberRelation.put("qunid", new TableInfo.Column("qunid", "INTEGER", true, 1));
        _columnsQunMemberRelation.put("userid", new TableInfo.Column("userid", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQunMemberRelation = new HashSet<TableInfo.ForeignKey>(0);
        // Two expected indexes, one per key column, matching the two CREATE INDEX statements for
        // this table.
        final HashSet<TableInfo.Index> _indicesQunMemberRelation = new HashSet<TableInfo.Index>(2);
        _indicesQunMemberRelation.add(new TableInfo.Index("index_QunMemberRelationEntity_qunid", false, Arrays.asList("qunid")));
        _indicesQunMemberRelation.add(new TableInfo.Index("index_QunMemberRelationEntity_userid", false, Arrays.asList("userid")));
        final TableInfo _infoQunMemberRelation = new TableInfo("QunMemberRelationEntity", _columnsQunMemberRelation, _foreignKeysQunMemberRelation, _indicesQunMemberRelation);
        final TableInfo _existingQunMemberRelation = TableInfo.read(_db, "QunMemberRelationEntity");
        if (! _infoQunMemberRelation.equals(_existingQunMemberRelation)) {
          throw new IllegalStateException("Migration didn't properly handle QunMemberRelationEntity(com.sytavik.welretra.db.QunMemberRelationEntity).\n"
                  + " Expected:\n" + _infoQunMemberRelation + "\n"
                  + " Found:\n" + _existingQunMemberRelation);
        }
        final HashMap<String, TableInfo.Column> _columnsSharedPost = new HashMap<String, TableInfo.Column>(3);
        _columnsSharedPost.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSharedPost.put("postId", new TableInfo.Column("postId", "INTEGER", true, 1));
        // sharedFlag is NOT NULL, so every shared-post row carries an explicit flag value.
        _columnsSharedPost.put("sharedFlag", new TableInfo.Column("sharedFlag", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSharedPost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSharedPost = new HashSet<TableInfo.Index>(1);
        _indicesSharedPost.add(new TableInfo.Index("index_SharedPostEntity_postId", false, Arrays.asList("postId")));
        final TableInfo _infoSharedPost = new TableInfo("SharedPostEntity", _columnsSharedPost, _foreignKeysSharedPost, _indicesSharedPost);
        final TableInfo _existingSharedPost = TableInfo.read(_db, "SharedPostEntity");
        if (! _infoSharedPost.equals(_existingSharedPost)) {
          throw new IllegalStateException("Migration didn't properly handle SharedPostEntity(com.sytavik.welretra.db.SharedPostEntity).\n"
                  + " Expected:\n" + _infoSharedPost + "\n"
                  + " Found:\n" + _existingSharedPost);
        }
        final HashMap<String, TableInfo.Column> _columnsIMOtherSideUserPermission = new HashMap<String, TableInfo.Column>(4);
        _columnsIMOtherSideUserPermission.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsIMOtherSideUserPermission.put("userid", new TableInfo.Column("userid", "INTEGER", true, 1));
        _columnsIMOtherSideUserPermission.put("permissioncode", new TableInfo.Column("permissioncode", "INTEGER", true, 0));
        // permissioninfo is the only nullable column of this table.
        _columnsIMOtherSideUserPermission.put("permissioninfo", new TableInfo.Column("permissioninfo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIMOtherSideUserPermission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIMOtherSideUserPermission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIMOtherSideUserPermission = new TableInfo("IMOtherSideUserPermissionEntity", _columnsIMOtherSideUserPermission, _foreignKeysIMOtherSideUserPermission, _indicesIMOtherSideUserPermission);
        final TableInfo _existingIMOtherSideUserPermission = TableInfo.read(_db, "IMOtherSideUserPermissionEntity");
        if (! _infoIMOtherSideUserPermission.equals(_existingIMOtherSideUserPermission)) {
          throw new IllegalStateException("Migration didn't properly handle IMOtherSideUserPermissionEntity(com.sytavik.welretra.db.IMOtherSideUserPermissionEntity).\n"
                  + " Expected:\n" + _infoIMOtherSideUserPermission + "\n"
                  + " Found:\n" + _existingIMOtherSideUserPermission);
        }
        final HashMap<String, TableInfo.Column> _columnsMusicInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsMusicInfo.put("musicid", new TableInfo.Column("musicid", "INTEGER", true, 1));
        _columnsMusicInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsMusicInfo.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMusicInfo.put("musicurl", new TableInfo.Column("musicurl", "TEXT", false, 0));
        // duration is expected as TEXT to match the CREATE statement; a migration that turned it
        // into an integer column would fail here.
        _columnsMusicInfo.put("duration", new TableInfo.Column("duration", "TEXT", false, 0));
        _columnsMusicInfo.put("musicnickname", new TableInfo.Column("musicnickname", "TEXT", false, 0));
        _columnsMusicInfo.put("musicuserid", new TableInfo.Column("musicuserid", "INTEGER", true, 0));
        _columnsMusicInfo.put("imageurl", new TableInfo.Column("imageurl", "TEXT", false, 0));
        _columnsMusicInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMusicInfo.put("isfavorite", new TableInfo.Column("isfavorite", "INTEGER", true, 0));
        _columnsMusicInfo.put("createtime", new TableInfo.Column("createtime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusicInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusicInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusicInfo = new TableInfo("MusicInfoEntity", _columnsMusicInfo, _foreignKeysMusicInfo, _indicesMusicInfo);
        final TableInfo _existingMusicInfo = TableInfo.read(_db, "MusicInfoEntity");
        if (! _infoMusicInfo.equals(_existingMusicInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MusicInfoEntity(com.sytavik.welretra.db.MusicInfoEntity).\n"
                  + " Expected:\n" + _infoMusicInfo + "\n"
                  + " Found:\n" + _existingMusicInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadFileSegment = new HashMap<String, TableInfo.Column>(7);
        // Composite TEXT key: operationId is key position 1 and filePath is position 2, both not
        // null.
        _columnsUploadFileSegment.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 1));
        _columnsUploadFileSegment.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 2));
        _columnsUploadFileSegment.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        _columnsUploadFileSegment.put("uploadSize", new TableInfo.Column("uploadSize", "INTEGER", true, 0));
        _columnsUploadFileSegment.put("uploadId", new TableInfo.Column("uploadId", "TEXT", false, 0));
        _columnsUploadFileSegment.put("uploadSign", new TableInfo.Column("uploadSign", "TEXT", false, 0));
        // uploadIndex is a NOT NULL integer, while uploadId and uploadSign are nullable text.
        _columnsUploadFileSegment.put("uploadIndex", new TableInfo.Column("uploadIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadFileSegment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadFileSegment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadFileSegment = new TableInfo("UploadFileSegment", _columnsUploadFileSegment, _foreignKeysUploadFileSegment, _indicesUploadFileSegment);
        final TableInfo _existingUploadFileSegment = TableInfo.read(_db, "UploadFileSegment");
        if (! _infoUploadFileSegment.equals(_existingUploadFileSegment)) {
          throw new IllegalStateException("Migration didn't properly handle UploadFileSegment(com.sytavik.welretra.db.UploadFileSegment).\n"
                  + " Expected:\n" + _infoUploadFileSegment + "\n"
                  + " Found:\n" + _existingUploadFileSegment);
        }
        final HashMap<String, TableInfo.Column> _columnsChatRoom = new HashMap<String, TableInfo.Column>(3);
        _columnsChatRoom.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // roomid is the sole key column, and chatroominfo may be null.
        _columnsChatRoom.put("roomid", new TableInfo.Column("roomid", "INTEGER", true, 1));
        _columnsChatRoom.put("chatroominfo", new TableInfo.Column("chatroominfo", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatRoom = new TableInfo("ChatRoomEntity", _columnsChatRoom, _foreignKeysChatRoom, _indicesChatRoom);
        final TableInfo _existingChatRoom = TableInfo.read(_db, "ChatRoomEntity");
        if (! _infoChatRoom.equals(_existingChatRoom)) {
          throw new IllegalStateException("Migration didn't properly handle ChatRoomEntity(com.sytavik.welretra.db.ChatRoomEntity).\n"
                  + " Expected:\n" + _infoChatRoom + "\n"
                  + " Found:\n" + _existingChatRoom);
        }
        final HashMap<String, TableInfo.Column> _columnsIMDesignated = new HashMap<String, TableInfo.Column>(4);
        _columnsIMDesignated.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // chatId is key position 1, and messageId is a NOT NULL column outside the key.
        _columnsIMDesignated.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 1));
        _columnsIMDesignated.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0));
        _columnsIMDesignated.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIMDesignated = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIMDesignated = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIMDesignated = new TableInfo("IMDesignatedEntity", _columnsIMDesignated, _foreignKeysIMDesignated, _indicesIMDesignated);
        final TableInfo _existingIMDesignated = TableInfo.read(_db, "IMDesignatedEntity");
        // IMDesignatedEntity is the last table checked, so the method returns normally only when
        // all nineteen tables match.
        if (! _infoIMDesignated.equals(_existingIMDesignated)) {
          throw new IllegalStateException("Migration didn't properly handle IMDesignatedEntity(com.sytavik.welretra.db.IMDesignatedEntity).\n"
                  + " Expected:\n" + _infoIMDesignated + "\n"
                  + " Found:\n" + _existingIMDesignated);
        }
      }
    }, "80aa912bda8a5b0ab16619ca4022de8a", "39f3c143b78ed927f0f3f2574f1f7267");
    // Registers the RoomOpenHelper as the callback of a SupportSQLiteOpenHelper configuration, so
    // SQLite's create, upgrade and open events reach the delegate above. The context and file name
    // come from the Room configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory chosen in the Room configuration builds the concrete helper from this
    // configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The tracker reports changes only for the tables named here. The names must match the CREATE
   * TABLE names exactly, and a table left out would never notify observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "LikedPostEntity","LikedCommentEntity","BlockedPostEntity","BlockedUserEntity","UserRecordEntity","WelretraUserMyContactsEntity","WelretraUserRandomEntity","WelretraUserUnFollowerEntity","WelretraUserBlockEntity","PostReadEntity","QunInfoEntity","QunMemberInfoEntity","QunMemberRelationEntity","SharedPostEntity","IMOtherSideUserPermissionEntity","MusicInfoEntity","UploadFileSegment","ChatRoomEntity","IMDesignatedEntity");
  }

  /**
   * Deletes every row from all nineteen tables in one transaction while keeping their structure
   * and room_master_table. It then checkpoints the write-ahead log and compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Rejects a call from the main thread unless the database was configured to allow main-thread
    // queries, since the deletes and VACUUM below are blocking disk work.
    super.assertNotMainThread();
    // Opens or reuses the writable connection through the helper built in createOpenHelper.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through the RoomDatabase rather than the raw connection, so
      // that ending it lets the invalidation tracker notice the cleared tables.
      super.beginTransaction();
      // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls back
      // every delete made so far.
      _db.execSQL("DELETE FROM `LikedPostEntity`");
      _db.execSQL("DELETE FROM `LikedCommentEntity`");
      _db.execSQL("DELETE FROM `BlockedPostEntity`");
      _db.execSQL("DELETE FROM `BlockedUserEntity`");
      _db.execSQL("DELETE FROM `UserRecordEntity`");
      _db.execSQL("DELETE FROM `WelretraUserMyContactsEntity`");
      _db.execSQL("DELETE FROM `WelretraUserRandomEntity`");
      _db.execSQL("DELETE FROM `WelretraUserUnFollowerEntity`");
      _db.execSQL("DELETE FROM `WelretraUserBlockEntity`");
      _db.execSQL("DELETE FROM `PostReadEntity`");
      _db.execSQL("DELETE FROM `QunInfoEntity`");
      _db.execSQL("DELETE FROM `QunMemberInfoEntity`");
      _db.execSQL("DELETE FROM `QunMemberRelationEntity`");
      _db.execSQL("DELETE FROM `SharedPostEntity`");
      _db.execSQL("DELETE FROM `IMOtherSideUserPermissionEntity`");
      _db.execSQL("DELETE FROM `MusicInfoEntity`");
      _db.execSQL("DELETE FROM `UploadFileSegment`");
      _db.execSQL("DELETE FROM `ChatRoomEntity`");
      _db.execSQL("DELETE FROM `IMDesignatedEntity`");
      // Marks the transaction as successful only after all nineteen deletes have run.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, so the checkpoint and VACUUM below also happen
      // after a rollback.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log content into the main database file. The cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already holds
      // an outer transaction that the endTransaction above did not close.
      if (!_db.inTransaction()) {
        // Rebuilds the database file to give back the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy initialization: the unsynchronized read returns the cached instance on the
   * fast path, and the second null check inside the lock stops two racing threads from each
   * building an instance. Every later call returns the same LikedPostDao_Impl, which is
   * constructed with this database.
   */
  @Override
  public LikedPostDao likedPostDao() {
    if (_likedPostDao != null) {
      return _likedPostDao;
    } else {
      // The lock is this database object, shared by every accessor, so a thread building one DAO
      // briefly delays first calls to the others.
      synchronized(this) {
        // Checked again under the lock because another thread may have assigned the field between
        // the first check and acquiring the lock.
        if(_likedPostDao == null) {
          _likedPostDao = new LikedPostDao_Impl(this);
        }
        // The return is inside the synchronized block, so the value is read while the lock still
        // guarantees it is set.
        return _likedPostDao;
      }
    }
  }

  @Override
  public LikedCommentDao likedCommentDao() {
    // Same lazy pattern as likedPostDao, caching a LikedCommentDao_Impl bound to this database.
    if (_likedCommentDao != null) {
      return _likedCommentDao;
    } else {
      synchronized(this) {
        if(_likedCommentDao == null) {
          _likedCommentDao = new LikedCommentDao_Impl(this);
        }
        return _likedCommentDao;
      }
    }
  }

  @Override
  public BlockedPostDao blockedPostDao() {
    // Same pattern, for the blocked-post DAO.
    if (_blockedPostDao != null) {
      return _blockedPostDao;
    } else {
      synchronized(this) {
        if(_blockedPostDao == null) {
          _blockedPostDao = new BlockedPostDao_Impl(this);
        }
        return _blockedPostDao;
      }
    }
  }

  @Override
  public BlockedUserDao blockedUserDao() {
    // Same pattern, for the blocked-user DAO.
    if (_blockedUserDao != null) {
      return _blockedUserDao;
    } else {
      synchronized(this) {
        if(_blockedUserDao == null) {
          _blockedUserDao = new BlockedUserDao_Impl(this);
        }
        return _blockedUserDao;
      }
    }
  }

  @Override
  public UserRecordDao userRecordDao() {
    // Same pattern; the resulting DAO works against this database instance.
    if (_userRecordDao != null) {
      return _userRecordDao;
    } else {
      synchronized(this) {
        if(_userRecordDao == null) {
          _userRecordDao = new UserRecordDao_Impl(this);
        }
        return _userRecordDao;
      }
    }
  }

  /**
   * The accessor is named welretraContactsDao while its cache field is _welretraUserDao, and both
   * refer to the one WelretraUserDao_Impl built here.
   */
  @Override
  public WelretraUserDao welretraContactsDao() {
    if (_welretraUserDao != null) {
      return _welretraUserDao;
    } else {
      synchronized(this) {
        if(_welretraUserDao == null) {
          _welretraUserDao = new WelretraUserDao_Impl(this);
        }
        return _welretraUserDao;
      }
    }
  }

  @Override
  public PostReadDao postReadDao() {
    // Same pattern; the first call from any thread builds the PostReadDao_Impl.
    if (_postReadDao != null) {
      return _postReadDao;
    } else {
      synchronized(this) {
        if(_postReadDao == null) {
          _postReadDao = new PostReadDao_Impl(this);
        }
        return _postReadDao;
      }
    }
  }

  @Override
  public SharedPostDao sharedPostDao() {
    // Same pattern, for the shared-post DAO.
    if (_sharedPostDao != null) {
      return _sharedPostDao;
    } else {
      synchronized(this) {
        if(_sharedPostDao == null) {
          _sharedPostDao = new SharedPostDao_Impl(this);
        }
        return _sharedPostDao;
      }
    }
  }

  @Override
  public QunInfoDao qunInfoDao() {
    // Same pattern, for the group-info DAO.
    if (_qunInfoDao != null) {
      return _qunInfoDao;
    } else {
      synchronized(this) {
        if(_qunInfoDao == null) {
          _qunInfoDao = new QunInfoDao_Impl(this);
        }
        return _qunInfoDao;
      }
    }
  }

  @Override
  public QunMemberInfoDao qunMemberInfoDao() {
    // Same pattern, for the group-member-info DAO.
    if (_qunMemberInfoDao != null) {
      return _qunMemberInfoDao;
    } else {
      synchronized(this) {
        if(_qunMemberInfoDao == null) {
          _qunMemberInfoDao = new QunMemberInfoDao_Impl(this);
        }
        return _qunMemberInfoDao;
      }
    }
  }

  @Override
  public QunMemberRelationDao qunMemberRelationDao() {
    // Same pattern, for the group-membership relation DAO.
    if (_qunMemberRelationDao != null) {
      return _qunMemberRelationDao;
    } else {
      synchronized(this) {
        if(_qunMemberRelationDao == null) {
          _qunMemberRelationDao = new QunMemberRelationDao_Impl(this);
        }
        return _qunMemberRelationDao;
      }
    }
  }

  @Override
  public IMOtherSideUserPermissionDao imOtherSideUserPermissionDao() {
    // The accessor name starts with a lowercase im while the field keeps iM; both hold the same
    // instance.
    if (_iMOtherSideUserPermissionDao != null) {
      return _iMOtherSideUserPermissionDao;
    } else {
      synchronized(this) {
        if(_iMOtherSideUserPermissionDao == null) {
          _iMOtherSideUserPermissionDao = new IMOtherSideUserPermissionDao_Impl(this);
        }
        return _iMOtherSideUserPermissionDao;
      }
    }
  }

  @Override
  public FavoriteMusicDao favoriteMusicDao() {
    // Same pattern, caching a FavoriteMusicDao_Impl.
    if (_favoriteMusicDao != null) {
      return _favoriteMusicDao;
    } else {
      synchronized(this) {
        if(_favoriteMusicDao == null) {
          _favoriteMusicDao = new FavoriteMusicDao_Impl(this);
        }
        return _favoriteMusicDao;
      }
    }
  }

  @Override
  public UploadFileDao uploadFileDao() {
    // Same pattern, for the upload DAO.
    if (_uploadFileDao != null) {
      return _uploadFileDao;
    } else {
      synchronized(this) {
        if(_uploadFileDao == null) {
          _uploadFileDao = new UploadFileDao_Impl(this);
        }
        return _uploadFileDao;
      }
    }
  }

  @Override
  public ChatRoomDao chatRoomDao() {
    // Same pattern, for the chat-room DAO.
    if (_chatRoomDao != null) {
      return _chatRoomDao;
    } else {
      synchronized(this) {
        if(_chatRoomDao == null) {
          _chatRoomDao = new ChatRoomDao_Impl(this);
        }
        return _chatRoomDao;
      }
    }
  }

  @Override
  public IMDesignatedDao imDesignatedDao() {
    // Same pattern as the other accessors: build once under the lock, and return the cached
    // instance on every later call.
    if (_iMDesignatedDao != null) {
      return _iMDesignatedDao;
    } else {
      synchronized(this) {
        if(_iMDesignatedDao == null) {
          _iMDesignatedDao = new IMDesignatedDao_Impl(this);
        }
        return _iMDesignatedDao;
      }
    }
  }
}
