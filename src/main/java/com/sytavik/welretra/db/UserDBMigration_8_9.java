/*
 * Upgrades from version 8 to 9 by creating IMDesignatedEntity keyed on chatId, holding a
 * timestamp, a messageId and a nullable message text.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class UserDBMigration_8_9 extends Migration {
    public UserDBMigration_8_9() {
        super(8, 9);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `IMDesignatedEntity` (`timestamp` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `message` TEXT, PRIMARY KEY(`chatId`))");
    }
}
