/*
 * Loads every route from the two ARouter root tables, navigates to each with a dummy value for
 * each declared parameter, and checks which activity starts and which extras it receives. Group
 * creation is handled apart: its interceptor sends the user to the members picker and interrupts
 * the route, so only that redirect is checked.
 */
package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$commenamuper;
import com.alibaba.android.arouter.routes.ARouter$$Root$$muperim;
import com.silkroadpk.meelan.AppFlow;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every path of the route tables, navigated as the app does through ARouter (set up by
 * WelretraApplication's RouterInit), starts its screen with its arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    @Test
    public void everyPathOpensItsScreen() throws Exception {
        WelretraApplication app = new AppFlow().app;
        // TreeMaps visit the groups and the routes in sorted key order, so any failure shows up on
        // the same route each run.
        Map<String, Class<? extends IRouteGroup>> groups = new TreeMap<>();
        new ARouter$$Root$$commenamuper().loadInto(groups);
        new ARouter$$Root$$muperim().loadInto(groups);
        Map<String, RouteMeta> routes = new TreeMap<>();
        for (Class<? extends IRouteGroup> group : groups.values()) {
            // Each group class is instantiated reflectively and adds its routes keyed by path; a
            // path that appears in two groups would be stored once.
            group.newInstance().loadInto(routes);
        }
        // The tables are expected to hold 43 distinct paths in all.
        assertEquals(43, routes.size());
        for (RouteMeta route : routes.values()) {
            Postcard card = ARouter.getInstance().build(route.getPath());
            // A route that declares no parameters has a null map, which stands for an empty one
            // here.
            Map<String, Integer> params = route.getParamsType() == null ? new TreeMap<>() : route.getParamsType();
            for (Map.Entry<String, Integer> p : params.entrySet()) {
                String key = p.getKey();
                // Each type code is met with the Postcard setter shown; any other code gets the
                // key string as a Serializable, so every declared key carries a non-null value.
                switch (p.getValue()) {
                    case 0: card.withBoolean(key, true); break;
                    case 3: card.withInt(key, 3); break;
                    case 4: card.withLong(key, 4L); break;
                    case 7: card.withDouble(key, 7.5); break;
                    case 8: card.withString(key, "s"); break;
                    default: card.withSerializable(key, key); break;
                }
            }
            // Every route must be an activity route, so each navigation below is expected to start
            // an activity.
            assertEquals(RouteType.ACTIVITY, route.getType());
            if (route.getPath().equals("/chat/group/create")) {
                // QunCreatingInterceptor takes group creation to the members picker, from the
                // application context it was initialised with, and interrupts the route
                boolean[] interrupted = {false};
                // The callback is passed so that the interruption can be observed.
                card.navigation(app, new com.alibaba.android.arouter.facade.callback.NavCallback() {
                    @Override public void onArrival(Postcard postcard) { }
                    @Override public void onInterrupt(Postcard postcard) { interrupted[0] = true; }
                });
                com.sytavik.accountkit.KitFlow.waitFor(() -> interrupted[0]);
                AppFlow.started(com.welretra.radella.ui.members.MembersPickerActivity.class);
                // The extras check is skipped here, because the activity started is the picker,
                // not the route's destination.
                continue;
            }
            card.navigation(app);
            // the route passes the interceptors on ARouter's own threads first
            com.sytavik.accountkit.KitFlow.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(route.getPath(), started);
            // The path is the failure message, so the failing route is named.
            assertEquals(route.getPath(), route.getDestination().getName(), started.getComponent().getClassName());
            // An intent without extras gives null; an empty bundle makes every declared key fail
            // the check instead.
            Bundle extras = started.getExtras() == null ? new Bundle() : started.getExtras();
            for (String key : params.keySet()) {
                // Only the presence of each extra is checked, not its value.
                assertNotNull(route.getPath() + " " + key, extras.get(key));
            }
        }
    }
}
