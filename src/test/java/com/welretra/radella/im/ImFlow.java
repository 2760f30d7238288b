package com.welretra.radella.im;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.silkroadpk.meelan.stubs.server.ApiServer;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.WelretraApplication;

import io.reactivex.observers.TestObserver;

/** Drives the app's IM as a user does: logs in from the mine tab, then waits for the IM login. */
public class ImFlow {
    public final AppFlow flow = new AppFlow();
    public final WelretraApplication app = flow.app;
    public final SessionManager sessions = flow.sessions;
    public final ApiServer api = flow.api;
    public final ImServer im = ImServer.get();
    private static int accounts;

    /** Logs a new mobile account in and waits until the IM client is connected; its uid. */
    public long login() {
        long uid = flow.login("55502" + (100 + accounts++));
        KitFlow.waitFor(() -> EMClient.getInstance().isConnected() && im.isOnline(String.valueOf(uid))
                && ImManager.getInstance().getUserId() == uid);
        return uid;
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
