package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.internal.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A6: a stored user logs in again silently, and through the auto-login page. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private static int call(java.util.function.Consumer<Callback<Nothing>> request) {
        Integer[] done = new Integer[1];
        request.accept((code, message, result) -> done[0] = code);
        KitFlow.waitFor(() -> done[0] != null);
        return done[0];
    }

    @Test
    public void storedUserLogsInSilentlyThenOnTheAutoLoginPage() {
        KitFlow flow = new KitFlow();
        String uid = flow.server.addMobileAccount("US", "5550061", "secret61");
        assertEquals(0, call(cb -> AccountKit.mobileLogin("US", "5550061", "", "secret61", cb)));
        flow.restartApp();
        assertNull(MenaAccountKit.getUser());
        // a stored user other than the one asked for is not logged in
        assertNotEquals(0, call(cb -> MenaAccountKit.silenceAutoLogin("someone-else", cb)));

        assertEquals(0, call(cb -> MenaAccountKit.silenceAutoLogin(uid, cb)));
        assertEquals(uid, MenaAccountKit.getUser().getUid());

        MenaAccountKit.login(flow.host, MenaAccountKit.LOGIN_FLAG_UI_AUTO, flow.callback);
        flow.open(LoginActivity.class);
        // the auto-login page logs the stored account in with no input at all
        flow.finish();
        assertEquals(Integer.valueOf(0), flow.code);
        assertEquals(uid, MenaAccountKit.getUser().getUid());
    }
}
