package com.sytavik.accountkit;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.observers.TestObserver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The alarm tick renews an expired session; the settings' log-out row ends the login on both sides. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void refreshesSessionThenLogsOut() throws Exception {
        AppFlow app = new AppFlow();
        long uid = app.login("5551101");
        String session = AccountKit.getCurrentUser().getToken();
        String token = AccountKit.getCurrentToken().getAccessToken().getValidToken();

        // 21 minutes on: the server has dropped the session and the kit sees it as expired
        app.account.expireSession(session);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(21));
        MenaAccountKitService service = Robolectric.buildService(MenaAccountKitService.class,
                new Intent("com.mean.accountkit.service.tick")).create().startCommand(0, 1).get();
        KitFlow.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertNotEquals(session, AccountKit.getCurrentUser().getToken());
        assertTrue(MenaAccountKit.isLogin());

        // the settings' log-out row
        app.logout();
        KitFlow.waitFor(() -> ReplacementServers.start().sessions().uidForToken(token) == null);
        KitFlow.waitFor(() -> !MenaAccountKit.isLogin() && !app.sessions.isLoggedIn());
        assertNull(MenaAccountKit.getUser());
        // the app's silent switch to the stored user does not bring him back
        TestObserver<ApiResponse<Object>> silent = app.sessions.switchUser(app.app, uid).test();
        KitFlow.waitFor(() -> silent.valueCount() > 0);
        assertNotEquals(0, silent.values().get(0).getCode());
    }
}
