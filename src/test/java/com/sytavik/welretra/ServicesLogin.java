package com.sytavik.welretra;

import static org.junit.Assert.assertEquals;

import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.welretra.response.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

/** Shared setup of the app services tests: a user logged in the way the app does it, and waits. */
public final class ServicesLogin {
    private ServicesLogin() {
    }

    /**
     * Makes an account for mobile on the account server, logs it in through the kit, then lets
     * SessionManager take it over as the app does after a kit login (silent login and role 2).
     * Returns the uid.
     */
    public static <A extends android.app.Application & AppComponent> long loggedIn(A app, String mobile) {
        String uid = ReplacementServers.start().account().addMobileAccount("PK", mobile, "secret" + mobile);
        Integer[] code = {null};
        AccountKit.mobileLogin("PK", mobile, "", "secret" + mobile, (c, message, nothing) -> code[0] = c);
        KitFlow.waitFor(() -> code[0] != null);
        assertEquals(Integer.valueOf(0), code[0]);
        assertEquals(0, await(app.getUserStore().switchUser(app, Long.parseLong(uid))).getCode());
        return Long.parseLong(uid);
    }

    /** The first item of source, running the main looper meanwhile (kit callbacks post to it). */
    public static <T> T await(Observable<T> source) {
        TestObserver<T> observer = source.test();
        KitFlow.waitFor(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** The code of an API answer that must have come. */
    public static int code(Observable<? extends ApiResponse<?>> call) {
        return await(call).getCode();
    }
}
