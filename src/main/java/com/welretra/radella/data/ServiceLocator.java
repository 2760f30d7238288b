/*
 * Static access point to the application component: setComponent must run before any getter, since
 * each reaches through the stored component for databases, executors or the current user id.
 */
package com.welretra.radella.data;

import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.ExecutorPool;
import com.sytavik.welretra.db.CommonDb;
import com.sytavik.welretra.db.UserDb;

public class ServiceLocator {

    public static void setComponent(AppComponent component) {
        ServiceLocator.component = component;
    }

    public static AppComponent getComponent() {
        return component;
    }

    public static ExecutorPool getCoreComponent() {
        return component.getExecutors();
    }

    public static CommonDb getCommonDb() {
        return getComponent().getDatabase().getCommonDb();
    }

    public static UserDb getUserDb() {
        return getComponent().getDatabase().getUserDb();
    }

    public static long getCurrentUserId() {
        return getComponent().getUserStore().getCurrentUid();
    }

    public static void runMaybeAsync(Runnable runnable, boolean sync) {
        // Only exceptions thrown on the calling thread are caught: from the runnable when sync is
        // true, or from the hand-off to the executor otherwise.
        try {
            if (sync) {
                runnable.run();
            } else {
                getCoreComponent().getSerialExecutor().execute(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyAfterOpen(long userId) {
        // Opening notifies BlockManager before LikeManager; closing uses the same order.
        BlockManager.getInstance().onAfterOpen(userId);
        LikeManager.getInstance().onAfterOpen(userId);
    }

    public static void notifyBeforeClose(long userId) {
        BlockManager.getInstance().onBeforeClose(userId);
        LikeManager.getInstance().onBeforeClose(userId);
    }

    private static AppComponent component;
}
