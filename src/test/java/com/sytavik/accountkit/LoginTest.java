package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A1: log in with the country, the mobile number and the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInWithMobileAndPassword() {
        KitFlow flow = new KitFlow();
        String uid = flow.server.addMobileAccount("US", "5550001", "secret1");

        MenaAccountKit.login(flow.host, MenaAccountKit.LOIN_FLAG_UI_MANUAL, flow.callback);
        flow.open(LoginActivity.class);
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());
        flow.type(R.id.account_name, "5550001");
        flow.type(R.id.password, "wrong12");
        flow.click(R.id.login);
        KitFlow.waitFor(() -> ShadowToast.getLatestToast() != null);
        flow.type(R.id.password, "secret1");
        flow.click(R.id.login);
        flow.finish();

        assertEquals(Integer.valueOf(0), flow.code);
        assertEquals(uid, MenaAccountKit.getUser().getUid());
        assertNotNull(AccountKit.getCurrentUser());
        assertEquals(uid, AccountKit.getSession().getStorage().getBestAccount().getId());
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheLoginRetried() {
        KitFlow flow = new KitFlow();
        String uid = flow.server.addMobileAccount("US", "5550011", "secret11");
        Integer[] codes = new Integer[2];
        AccountKit.mobileLogin("US", "5550011", "", "secret11", (code, msg, r) -> codes[0] = code);
        KitFlow.waitFor(() -> codes[0] != null);
        Session first = AccountKit.getCurrentUser();

        flow.server.expireSession(null);
        AccountKit.mobileLogin("US", "5550011", "", "secret11", (code, msg, r) -> codes[1] = code);
        KitFlow.waitFor(() -> codes[1] != null);

        assertEquals(Integer.valueOf(0), codes[1]);
        assertNotSame(first, AccountKit.getCurrentUser());
        assertEquals(uid, MenaAccountKit.getUser().getUid());
    }
}
