package com.welretra.radella.im;

import static org.robolectric.Shadows.shadowOf;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.ApiServer;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.accountkit.LoginActivity;
import com.sytavik.accountkit.R;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.observers.TestObserver;

import org.robolectric.RuntimeEnvironment;

/** Drives the app's IM as a user does: logs in through the account kit, then waits for the IM login. */
public class ImFlow {
    public final ImApp app = (ImApp) RuntimeEnvironment.getApplication();
    public final SessionManager sessions = app.getUserStore();
    public final ApiServer api = ReplacementServers.start().api();
    public final ImServer im = ImServer.get();
    private static int accounts;

    /** Logs a new mobile account in and waits until the IM client is connected; its uid. */
    public long login() {
        KitFlow flow = new KitFlow(false);
        String mobile = "55502" + (100 + accounts++);
        String uid = flow.server.addMobileAccount("PK", mobile, "secret1");
        TestObserver<ApiResponse<Object>> login = sessions.login(flow.host, false).test();
        KitFlow.waitFor(() -> shadowOf(flow.host).peekNextStartedActivity() != null);
        flow.open(LoginActivity.class);
        KitFlow.waitFor(() -> flow.text(R.id.country).equals("+92"));
        flow.type(R.id.account_name, mobile);
        flow.type(R.id.password, "secret1");
        flow.click(R.id.login);
        flow.returnToCaller();
        KitFlow.waitFor(() -> login.valueCount() > 0 || login.errorCount() > 0);
        login.assertNoErrors();
        KitFlow.waitFor(() -> EMClient.getInstance().isConnected() && im.isOnline(uid)
                && ImManager.getInstance().getUserId() == Long.parseLong(uid));
        return Long.parseLong(uid);
    }

    /** A user of the API server (and so of the IM server) who is not logged in here. */
    public long otherUser(long uid, String nickname) {
        api.addUser(uid, nickname);
        return uid;
    }

    public void logout() {
        TestObserver<ApiResponse<Object>> logout = sessions.logout(app).test();
        KitFlow.waitFor(() -> logout.valueCount() > 0 || logout.errorCount() > 0);
    }
}
