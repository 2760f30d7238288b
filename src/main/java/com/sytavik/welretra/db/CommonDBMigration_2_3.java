/*
 * Upgrades the schema from version 2 to 3 by adding a nullable quotedTopics text column to
 * PostEntity; existing rows get NULL there.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class CommonDBMigration_2_3 extends Migration {
    public CommonDBMigration_2_3() {
        super(2,3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE PostEntity "
                +" ADD COLUMN `quotedTopics` TEXT");
    }
}
