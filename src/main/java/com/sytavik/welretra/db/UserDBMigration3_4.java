/*
 * Upgrades from version 3 to 4. It creates IMOtherSideUserPermissionEntity keyed by userid, then
 * adds an integer viplevel column to four user tables.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class UserDBMigration3_4  extends Migration {
    public UserDBMigration3_4() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `IMOtherSideUserPermissionEntity` (`timestamp` INTEGER NOT NULL, `userid` INTEGER NOT NULL, `permissioncode` INTEGER NOT NULL, PRIMARY KEY(`userid`))");

        // SQLite accepts an added NOT NULL column only when it has a default, so DEFAULT '0' is
        // required, and every existing row reads viplevel as 0.
        database.execSQL("ALTER TABLE `WelretraUserMyContactsEntity` "+" ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `WelretraUserUnFollowerEntity` "+" ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `WelretraUserRandomEntity` "+" ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");
        database.execSQL("ALTER TABLE `WelretraUserBlockEntity` "+" ADD COLUMN `viplevel` INTEGER NOT NULL DEFAULT '0'");

    }
}
