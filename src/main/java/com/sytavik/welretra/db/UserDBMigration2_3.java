/*
 * Upgrades the user database from version 2 to 3 by creating the SharedPostEntity table, keyed on
 * postId, and an index on postId. The timestamp, postId and sharedFlag columns are all NOT NULL
 * integers.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class UserDBMigration2_3 extends Migration {
    public UserDBMigration2_3() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `SharedPostEntity` (`timestamp` INTEGER NOT NULL, `postId` INTEGER NOT NULL, `sharedFlag` INTEGER NOT NULL, PRIMARY KEY(`postId`))");
        database.execSQL("CREATE  INDEX `index_SharedPostEntity_postId` ON `SharedPostEntity` (`postId`)");
    }
}
