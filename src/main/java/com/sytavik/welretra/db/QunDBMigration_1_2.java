/*
 * Moves a Room database from schema version 1 to 2. It creates the group table, the member table
 * and a link table joining them, then adds two indexes on that link table. The group and member
 * tables are only created if they are absent.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class QunDBMigration_1_2 extends Migration {
  public QunDBMigration_1_2() {
    super(1, 2);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `QunInfoEntity` (`qunid` INTEGER NOT NULL, `ownerUserid` INTEGER NOT NULL, `groupname` TEXT, `groupheadurl` TEXT, `groupthumbheadurl` TEXT, `announce` TEXT, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `scale` INTEGER NOT NULL, `authority` INTEGER NOT NULL, `notDisturb` INTEGER NOT NULL, PRIMARY KEY(`qunid`))");
    database.execSQL("CREATE TABLE IF NOT EXISTS `QunMemberInfoEntity` (`userid` INTEGER NOT NULL, `avatarurl` TEXT, `thumbavatarurl` TEXT, `nickname` TEXT, PRIMARY KEY(`userid`))");
    // The composite key (qunid, userid) lets one user belong to many groups while each pairing is
    // stored only once. The two indexes below serve lookups by either column alone.
    database.execSQL("CREATE TABLE IF NOT EXISTS `QunMemberRelationEntity` (`qunid` INTEGER NOT NULL, `userid` INTEGER NOT NULL, PRIMARY KEY(`qunid`, `userid`))");
    database.execSQL("CREATE  INDEX `index_QunMemberRelationEntity_qunid` ON `QunMemberRelationEntity` (`qunid`)");
    database.execSQL("CREATE  INDEX `index_QunMemberRelationEntity_userid` ON `QunMemberRelationEntity` (`userid`)");
  }
}
