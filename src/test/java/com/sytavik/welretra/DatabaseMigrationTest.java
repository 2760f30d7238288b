/*
 * Builds database files in an older form by hand with SQLiteDatabase, sets their user_version, and
 * closes them. It then opens them through AppDataBase, so Room finds the old version and runs its
 * migrations. The first test turns a version-1 common database into the current schema and checks
 * that its post survives and that the analytics table works. The second test removes
 * IMDesignatedEntity from a user database, marks it as version 8, and checks that reopening brings
 * the table back. Each query runs through offMain.
 */
package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sytavik.welretra.db.AnalyticsEntity;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.IMDesignatedEntity;
import com.sytavik.welretra.db.PostEntity;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Room databases open and bring older files up to date with their migrations. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {
    /**
     * The Robolectric application context, so getDatabasePath resolves into the test's sandbox,
     * where AppDataBase looks for its files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aVersion1PostDbIsMigratedAndKeepsItsPosts() throws Exception {
        // "post-db" is the file that AppDataBase.init opens as the common database, so this
        // hand-made file is what gets migrated.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("post-db"), null);
        // The table has no sharecount, musicid or rewardcoincount columns, so the migration must
        // add the ones PostEntity now reads.
        old.execSQL("CREATE TABLE `PostEntity` (`timestamp` INTEGER NOT NULL, `postid` INTEGER NOT NULL, `posteruserid` INTEGER NOT NULL, `posterheadicon` TEXT, `posternickname` TEXT, `createat` INTEGER NOT NULL, `content` TEXT, `likecount` INTEGER NOT NULL, `commentcount` INTEGER NOT NULL, `location` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `sourceimgurllist` TEXT, `thumbimgurllist` TEXT, `quotedUsers` TEXT, `type` INTEGER NOT NULL, `ishidelocation` INTEGER NOT NULL, PRIMARY KEY(`postid`))");
        old.execSQL("CREATE INDEX `index_PostEntity_postid` ON `PostEntity` (`postid`)");
        old.execSQL("CREATE TABLE `VideoPlayEntity` (`timestamp` INTEGER NOT NULL, `stringurl` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`stringurl`))");
        // Only the timestamp is bound as a parameter; postid 901 is the key the migrated database
        // is queried by below.
        old.execSQL("INSERT INTO PostEntity VALUES (?, 901, 20085, '', 'App Team', 0, 'hello', 3, 1, '', 0, 0, '', '', '', 1, 0)",
                new Object[] {System.currentTimeMillis()});
        // user_version 1 is what makes Room run every migration from version 1 up.
        old.setVersion(1);
        // Closing first leaves the file free for Room to open.
        old.close();
        AppDataBase db = new AppDataBase(new ExecutorPool());
        db.init(context);

        PostEntity post = offMain(() -> db.getCommonDb().postDao().queryBy(Collections.singletonList(901L)).get(0));
        assertEquals("hello", post.content);
        // The three fields missing from the version-1 table read back with a sum of 0, which fits
        // the zero defaults the migration gives the added columns.
        assertEquals(0, post.sharecount + post.musicid + post.rewardcoincount);
        offMain(() -> {
            // Writing and reading an analytics row shows that the migrated database has a usable
            // analytics table as well.
            db.getCommonDb().analyticsDao().addEntity(new AnalyticsEntity(0, 5, 150, "[]"));
            return null;
        });
        assertEquals(150, offMain(() -> db.getCommonDb().analyticsDao().getEntityList(5)).get(0).getType());
    }

    @Test
    public void aVersion8UserDbGetsTheTableOfVersion9() throws Exception {
        AppDataBase db = new AppDataBase(new ExecutorPool());
        // The user database is opened per user; for user 5 it is the file "5-db" that is edited
        // below.
        db.initUserDb(context, 5);
        assertTrue(offMain(() -> db.getUserDb().imDesignatedDao().fetchAll()).isEmpty());
        // Opening user 6 makes a different user database current before the file for user 5 is
        // changed directly.
        db.initUserDb(context, 6);
        // the file as version 8 left it: no IMDesignatedEntity yet
        SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath("5-db").getPath(), null, 0);
        // Dropping the table and setting version 8 leaves the file as version 8 had it, so
        // reopening must run the 8 to 9 migration.
        old.execSQL("DROP TABLE IMDesignatedEntity");
        old.setVersion(8);
        old.close();

        // Reopening user 5 runs that migration; the insert and the fetch by chatId 77 only succeed
        // if IMDesignatedEntity was created again.
        db.initUserDb(context, 5);
        IMDesignatedEntity message = new IMDesignatedEntity();
        message.chatId = 77;
        message.message = "hi";
        offMain(() -> {
            db.getUserDb().imDesignatedDao().insert(message);
            return null;
        });
        assertEquals("hi", offMain(() -> db.getUserDb().imDesignatedDao().fetch(77)).message);
    }

    /** Room refuses queries on the main thread. */
    private static <T> T offMain(java.util.function.Supplier<T> query) throws Exception {
        // supplyAsync with no executor runs on the common ForkJoinPool, away from the main thread;
        // get() rethrows any failure wrapped in an ExecutionException.
        return CompletableFuture.supplyAsync(query).get();
    }
}
