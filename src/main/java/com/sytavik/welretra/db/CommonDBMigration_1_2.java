/*
 * Upgrades the schema from version 1 to 2 by creating the BriefUserInfoEntity table and adding a
 * sharecount column to PostEntity.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class CommonDBMigration_1_2 extends Migration {
    public CommonDBMigration_1_2() {
        super(1,2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `BriefUserInfoEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `viplevel` INTEGER NOT NULL, `nickname` TEXT, `avatarurl` TEXT, `thumbavatarurl` TEXT, PRIMARY KEY(`userid`))");
        // Existing PostEntity rows get sharecount 0; SQLite needs a default to add a NOT NULL
        // column.
        database.execSQL("ALTER TABLE PostEntity "
                +" ADD COLUMN sharecount INTEGER NOT NULL DEFAULT '0'");
    }
}
