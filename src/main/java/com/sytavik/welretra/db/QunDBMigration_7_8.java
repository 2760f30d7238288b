/*
 * Moves the schema from version 7 to 8 by adding qunType to the group table, defaulting to 0 so
 * existing rows satisfy NOT NULL.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class QunDBMigration_7_8 extends Migration {
  public QunDBMigration_7_8() {
    super(7, 8);
  }

  @Override public void migrate(SupportSQLiteDatabase database) {
    database.execSQL(
        "ALTER TABLE `QunInfoEntity`  ADD COLUMN `qunType` INTEGER NOT NULL DEFAULT '0'"
    );
  }
}
