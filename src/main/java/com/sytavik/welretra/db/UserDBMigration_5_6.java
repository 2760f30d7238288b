/*
 * Upgrades from version 5 to 6. It creates UploadFileSegment with the composite key of operationId
 * plus filePath, which its DAO's delete and update match on. It also adds a nullable
 * permissioninfo text column, which stays NULL in existing rows.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public class UserDBMigration_5_6 extends Migration {
    public UserDBMigration_5_6() {
        super(5, 6);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `UploadFileSegment` (`operationId` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `uploadSize` INTEGER NOT NULL, `uploadId` TEXT, `uploadSign` TEXT, `uploadIndex` INTEGER NOT NULL, PRIMARY KEY(`operationId`, `filePath`))");
        database.execSQL("ALTER TABLE `IMOtherSideUserPermissionEntity` "+" ADD COLUMN `permissioninfo` TEXT ");
    }
}
