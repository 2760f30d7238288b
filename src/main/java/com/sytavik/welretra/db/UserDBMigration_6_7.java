/*
 * Upgrades from version 6 to 7 by creating ChatRoomEntity, keyed on roomid, with a timestamp and a
 * nullable chatroominfo text column.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class UserDBMigration_6_7  extends Migration {
    public UserDBMigration_6_7() {
        super(6, 7);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `ChatRoomEntity` (`timestamp` INTEGER NOT NULL, `roomid` INTEGER NOT NULL, `chatroominfo` TEXT, PRIMARY KEY(`roomid`))");
    }

}
