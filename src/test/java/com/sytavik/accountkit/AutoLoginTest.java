package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's switch to the stored user (SessionManager.switchUser with no uid, as its login
 * with switchAccount runs it) logs the kit's stored account in again silently
 * (MenaAccountKit.silenceAutoLogin: a new session (1), then the stored sign (9)), with no page.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void theStoredUserLogsInSilently() {
        AppFlow app = new AppFlow();
        long uid = app.login("5550061");
        String session = AccountKit.getCurrentUser().getToken();
        // the server has ended the kit's session
        app.account.expireSession(null);

        TestObserver<ApiResponse<Object>> silent = app.sessions.switchUser(app.app, -1L).test();
        KitFlow.waitFor(() -> silent.valueCount() > 0);

        assertEquals(0, silent.values().get(0).getCode());
        assertEquals(uid, app.sessions.getSession().role.id);
        assertNotEquals(session, AccountKit.getCurrentUser().getToken());
    }
}
