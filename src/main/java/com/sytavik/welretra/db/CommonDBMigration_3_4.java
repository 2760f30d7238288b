/*
 * Upgrades the schema from version 3 to 4 by adding four music columns to PostEntity, one ALTER
 * TABLE per column because SQLite adds one column per statement.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class CommonDBMigration_3_4 extends Migration {
    public CommonDBMigration_3_4() {
        super(3,4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // The integer columns are NOT NULL with default 0 so existing rows stay valid; the text
        // columns are nullable.
        database.execSQL("ALTER TABLE `PostEntity` "
                +" ADD COLUMN `musicid` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `PostEntity` "
                +" ADD COLUMN `musictitle` TEXT");
        database.execSQL("ALTER TABLE `PostEntity` "
                +" ADD COLUMN `musicuserid` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `PostEntity` "
                +" ADD COLUMN `musicusername` TEXT");
    }
}
