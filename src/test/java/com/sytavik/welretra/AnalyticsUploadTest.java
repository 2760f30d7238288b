package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.Looper;

import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.db.AnalyticsEntity;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** B5: analytics events queued in CommonDb and uploaded (7001) while the app is in the foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServicesApp.class)
public class AnalyticsUploadTest {

    @Test
    public void eventsAreQueuedThenUploadedAndDropped() throws Exception {
        ServicesApp app = (ServicesApp) RuntimeEnvironment.getApplication();
        long uid = ServicesLogin.loggedIn(app, "5550501");

        AnalyticsApiKt.topicOpen(app, 77L);
        AnalyticsApiKt.pushOpen(app, "chat");
        KitFlow.waitFor(() -> queued(app).size() == 2);
        // the app comes to the foreground (what ProcessLifecycleOwner tells it when the first activity
        // starts; its start-up provider does not run here): the queue goes up after 10 s, then every minute
        app.getAnalytics().onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        long end = System.currentTimeMillis() + 30000;
        while (!queued(app).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        app.getAnalytics().onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_STOP);
        assertEquals(0, queued(app).size());
        List<String> rows = ReplacementServers.start().api().analyticsRows().stream()
                .filter(row -> row.optLong("userid") == uid)
                .map(row -> row.optLong("type") + " " + row.optString("extinfo")).collect(Collectors.toList());
        assertEquals(2, rows.size());
        assertTrue(rows.contains("150 [\"77\"]") && rows.contains("102 [\"chat\"]"));
    }

    private static List<AnalyticsEntity> queued(ServicesApp app) {
        return CompletableFuture.supplyAsync(() -> app.getDatabase().getCommonDb().analyticsDao().getEntityList(50)).join();
    }
}
