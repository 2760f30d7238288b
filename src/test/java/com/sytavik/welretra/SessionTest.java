/*
 * Logs in through the account-kit flow and checks that SessionManager reports the same uid and
 * role and that IM logs in as that uid. It then logs out and waits until both the session and the
 * EM client report being logged out.
 */
package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.welretra.radella.WelretraApplication;
import com.welretra.radella.im.ImManager;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app session: log in through the account kit, fetch the role, log out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void logsInThroughTheKitKeepsTheRoleAndLogsOut() {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        SessionManager sessions = app.getUserStore();
        long uid = flow.login("5550101");

        assertEquals(uid, sessions.getCurrentUid());
        RoleSession session = sessions.getSession();
        // The fetched role's id is the uid of the login.
        assertEquals(uid, session.role.id);
        // the application hears of it on the background executor and logs in to IM
        KitFlow.waitFor(() -> ImManager.getInstance().getUserId() == uid && ImManager.getInstance().isEnabled());

        TestObserver<ApiResponse<Object>> logout = sessions.logout(app).test();
        // The test waits until logout either emits or errors, and then checks the resulting state.
        KitFlow.waitFor(() -> logout.valueCount() > 0 || logout.errorCount() > 0);
        assertFalse(sessions.isLoggedIn());
        // The EM client's logged-out state is polled rather than checked once.
        KitFlow.waitFor(() -> !EMClient.getInstance().isLoggedInBefore());
    }
}
