package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.internal.AccountKit;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** A11: the alarm tick renews an expired session; logging out ends the login on both sides. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void refreshesSessionThenLogsOut() throws Exception {
        KitFlow flow = new KitFlow();
        String uid = flow.server.addMobileAccount("US", "5551101", "secret1");
        assertEquals(0, KitFlow.await(cb -> AccountKit.mobileLogin("US", "5551101", "", "secret1", cb)));
        String session = AccountKit.getCurrentUser().getToken();
        String token = AccountKit.getCurrentToken().getAccessToken().getValidToken();

        // 21 minutes on: the server has dropped the session and the kit sees it as expired
        flow.server.expireSession(session);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(21));
        MenaAccountKitService service = Robolectric.buildService(MenaAccountKitService.class,
                new Intent("com.mean.accountkit.service.tick")).create().startCommand(0, 1).get();
        KitFlow.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertNotEquals(session, AccountKit.getCurrentUser().getToken());
        assertTrue(MenaAccountKit.isLogin());

        MenaAccountKit.logout(flow.host);
        KitFlow.waitFor(() -> ReplacementServers.start().sessions().uidForToken(token) == null);
        KitFlow.waitFor(() -> !MenaAccountKit.isLogin());
        assertNull(MenaAccountKit.getUser());
        // the app's silent login at its next start does not bring the user back
        assertNotEquals(0, KitFlow.await(cb -> MenaAccountKit.silenceAutoLogin(uid, cb)));
    }
}
