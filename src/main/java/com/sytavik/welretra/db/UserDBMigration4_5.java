/*
 * Upgrades from version 4 to 5 by creating MusicInfoEntity keyed on musicid. The text columns may
 * be NULL, while musicid, musicuserid, status, isfavorite and createtime are NOT NULL integers.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class UserDBMigration4_5 extends Migration {
    public UserDBMigration4_5() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `MusicInfoEntity` (`musicid` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `musicurl` TEXT, `duration` TEXT, `musicnickname` TEXT, `musicuserid` INTEGER NOT NULL, `imageurl` TEXT, `status` INTEGER NOT NULL, `isfavorite` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`musicid`))");
    }
}
