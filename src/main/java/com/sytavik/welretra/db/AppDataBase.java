/*
 * Opens and holds the app-wide CommonDb and one per-user UserDb through Room, each with its chain
 * of migrations. init opens the shared database. initUserDb switches to a database file named
 * after the user id in hexadecimal: it notifies the listener and closes the old database first,
 * then opens the new one and notifies the listener again. Each database's Room open callback
 * schedules limitLastDays trimming on the network executor. The init methods, accessors and trim
 * methods synchronize on this instance, so a database switch and a read or trim never interleave.
 */
package com.sytavik.welretra.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;
import android.util.Log;

import com.sytavik.welretra.ExecutorPool;
import com.sytavik.welretra.analytics.AnalyticsLogger;

public class AppDataBase {
    private CommonDb commonDb;
    private UserDb userDb;
    private ExecutorPool appExecutors;
    /**
     * 0 means no user database has been opened yet. applyBeforeClose is skipped while the value is
     * not positive.
     */
    private long userId = 0;
    private DataBaseStateListener listener;

    public AppDataBase(ExecutorPool appExecutors) {
        this.appExecutors = appExecutors;
    }

    public void setUserDataBaseStateListener(DataBaseStateListener listener) {
        this.listener = listener;
    }

    public void init(Context context) {
        initPostDb(context);
    }

    /**
     * Failures are logged rather than thrown, which leaves commonDb null. Callers of getCommonDb
     * must allow for null.
     */
    private synchronized void initPostDb(Context context) {
        try {
            commonDb = initDb(context, "post-db", CommonDb.class,
                    new CommonDBMigration_1_2(),
                    new CommonDBMigration_2_3(),
                    new CommonDBMigration_3_4(),
                    new CommonDBMigration_4_5());
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEvent(context, "数据库", "PostDB初始化异常", "", 1L);
        }
    }

    public synchronized void initUserDb(Context context, long userId) {
        // The database reopens when none is open or when a different user id arrives. Repeating
        // the same id is a no-op. For example, user 255 maps to the file "ff-db".
        if (userDb == null || this.userId != userId) {
            // close old
            if (this.userId > 0) {
                // Only a previously recorded positive user id has a database to close and a
                // listener callback to fire.
                applyBeforeClose(context, this.userId);
            }
            // init new
            userDb = initDb(context, Long.toHexString(userId) + "-db", UserDb.class,
                    new QunDBMigration_1_2(),
                    new UserDBMigration2_3(),
                    new UserDBMigration3_4(),
                    new UserDBMigration4_5(),
                    new UserDBMigration_5_6(),
                    new UserDBMigration_6_7(),
                    new QunDBMigration_7_8(),
                    new UserDBMigration_8_9());

            // userId changes only after initDb returns. If opening throws, userDb is already null
            // from the close, so the next call retries.
            this.userId = userId;
            // The listener hears about the new id only after the database object exists, so
            // getUserDb already returns it during onAfterOpen.
            applyAfterOpen(context, this.userId);
        }
    }

    private void applyBeforeClose(Context context, long userId) {
        // A listener exception is caught so the close below still runs.
        if (listener != null) {
            try {
                listener.onBeforeClose(userId);
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsLogger.logEvent(context, "数据库", "applyBeforeClose 异常", "", 1L);
            }
        }
        try {
            if (userDb != null) {
                userDb.close();
                // userDb is cleared only if close succeeds. Otherwise initUserDb overwrites it
                // right after.
                userDb = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsLogger.logEvent(context, "数据库", "close UserDb 异常", "", 1L);
        }
    }

    private void applyAfterOpen(Context context, long userId) {
        if (listener != null) {
            try {
                listener.onAfterOpen(userId);
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsLogger.logEvent(context, "数据库", "applyAfterOpen 异常", "", 1L);
            }
        }
    }

    public synchronized UserDb getUserDb() {
        return userDb;
    }

    public synchronized CommonDb getCommonDb() {
        return commonDb;
    }

    /**
     * The same lock as initUserDb keeps trimming from overlapping a switch. The null check covers
     * a database that was closed, or failed to open, before this task ran.
     */
    private synchronized void limitTimestampUserDb() {
        if (userDb == null) {
            return;
        }
        userDb.limitLastDays();
    }

    private synchronized void limitTimestampPostDb() {
        if (commonDb == null) {
            return;
        }
        commonDb.limitLastDays();
    }

    private <T extends RoomDatabase> T initDb(Context context, String dbName, final Class<T> dbCls,
                                     android.arch.persistence.room.migration.Migration... migrations) {
        // Using the application context keeps the database from holding on to the passed context.
        // The migrations let Room upgrade an older file step by step.
        RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(), dbCls, dbName).addMigrations(migrations);
        builder.addCallback(new RoomDatabase.Callback() {
            @Override
            public void onCreate(android.arch.persistence.db.SupportSQLiteDatabase db) {
                super.onCreate(db);
                Log.d("AppDataBase", dbCls.getName() + " onCreate");
            }

            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase db) {
                super.onOpen(db);
                // Trimming is handed to the network executor so the open callback returns without
                // waiting on it.
                appExecutors.getNetworkExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        onRoomDatabaseOpen(dbCls);
                    }
                });
                Log.d("AppDataBase", dbCls.getName() + " onOpen");
            }
        });
        // builder.build() returns a RoomDatabase, and the cast to T holds because the builder was
        // created with dbCls.
        return (T) builder.build();
    }

    private <T> void onRoomDatabaseOpen(Class<T> cls) {
        // The dispatch compares classes by identity. Any class other than UserDb or CommonDb
        // triggers no trimming.
        if (cls == UserDb.class) {
            limitTimestampUserDb();
        } else if (cls == CommonDb.class) {
            limitTimestampPostDb();
        }
    }

    /**
     * onBeforeClose receives the outgoing user id before its database closes. onAfterOpen receives
     * the new user id once its database is open.
     */
    public interface DataBaseStateListener {
        void onBeforeClose(long userId);

        void onAfterOpen(long userId);
    }
}
