/*
 * Upgrades the schema from version 4 to 5: PostEntity gains rewardcoincount, 0 for existing rows,
 * and the AnalyticsEntity table is created.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class CommonDBMigration_4_5 extends Migration {
    public CommonDBMigration_4_5() {
        super(4,5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {

        database.execSQL("ALTER TABLE `PostEntity` "
                +" ADD COLUMN `rewardcoincount` INTEGER NOT NULL DEFAULT '0'");

        // IF NOT EXISTS keeps this from failing when the table is already there; AUTOINCREMENT
        // assigns id.
        database.execSQL("CREATE TABLE IF NOT EXISTS `AnalyticsEntity` (`timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `extinfo` TEXT)");
    }
}
