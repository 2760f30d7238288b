package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sytavik.accountkit.internal.AccountKit;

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
}
