package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytavik.accountkit.LoginActivity;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** B1: the app session: log in through the account kit, fetch the role, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServicesApp.class)
public class SessionTest {

    @Test
    public void logsInThroughTheKitKeepsTheRoleAndLogsOut() {
        ServicesApp app = (ServicesApp) RuntimeEnvironment.getApplication();
        SessionManager sessions = app.getUserStore();
        KitFlow flow = new KitFlow(false);
        String uid = flow.server.addMobileAccount("PK", "5550101", "secret101");

        TestObserver<ApiResponse<Object>> login = sessions.login(flow.host, false).test();
        KitFlow.waitFor(() -> flow.host.isFinishing() || shadowStarted(flow));
        flow.open(LoginActivity.class);
        // the app sets an English locale with no country; the kit then preselects the first country
        KitFlow.waitFor(() -> flow.text(R.id.country).equals("+92"));
        flow.type(R.id.account_name, "5550101");
        flow.type(R.id.password, "secret101");
        flow.click(R.id.login);
        flow.returnToCaller();
        KitFlow.waitFor(() -> login.valueCount() > 0 || login.errorCount() > 0);

        login.assertNoErrors();
        assertTrue(sessions.isLoggedIn());
        assertEquals(Long.parseLong(uid), sessions.getCurrentUid());
        RoleSession session = sessions.getSession();
        assertEquals(Long.parseLong(uid), session.role.id);
        // the application (IM login) hears of it on the background executor
        KitFlow.waitFor(() -> app.sessionEvents.stream().anyMatch(
                event -> event instanceof RoleSession && ((RoleSession) event).role.id == session.role.id));

        TestObserver<ApiResponse<Object>> logout = sessions.logout(app).test();
        KitFlow.waitFor(() -> logout.valueCount() > 0 || logout.errorCount() > 0);
        assertFalse(sessions.isLoggedIn());
        KitFlow.waitFor(() -> "cleared".equals(app.sessionEvents.get(app.sessionEvents.size() - 1)));
    }

    private static boolean shadowStarted(KitFlow flow) {
        return org.robolectric.Shadows.shadowOf(flow.host).peekNextStartedActivity() != null;
    }
}
