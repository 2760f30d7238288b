package com.sytavik.welretra;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.db.AnalyticsEntity;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.welretra.radella.WelretraApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics events queued in CommonDb and uploaded (7001) while the app is in the foreground. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    @Test
    public void eventsAreQueuedThenUploadedAndDropped() throws Exception {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        // the app's screens bring it to the foreground (ProcessLifecycleOwner, started by its
        // provider): the queue goes up 10 s later, then every minute
        long uid = flow.login("5550501");

        AnalyticsApiKt.topicOpen(app, 77L);
        AnalyticsApiKt.pushOpen(app, "chat");
        List<String> rows = new ArrayList<>();
        KitFlow.waitFor(() -> {
            rows.clear();
            ReplacementServers.start().api().analyticsRows().stream().filter(row -> row.optLong("userid") == uid)
                    .forEach(row -> rows.add(row.optLong("type") + " " + row.optString("extinfo")));
            return rows.contains("150 [\"77\"]") && rows.contains("102 [\"chat\"]");
        }, 30);
        KitFlow.waitFor(() -> queued(app).isEmpty());
    }

    private static List<AnalyticsEntity> queued(WelretraApplication app) {
        return CompletableFuture.supplyAsync(() -> app.getDatabase().getCommonDb().analyticsDao().getEntityList(50)).join();
    }
}
