package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A3: register a mobile account: the number is looked up, then confirmed by SMS. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersANewNumberWithItsSmsCode() {
        KitFlow flow = new KitFlow();
        MenaAccountKit.login(flow.host, MenaAccountKit.LOIN_FLAG_UI_MANUAL, flow.callback);
        flow.open(LoginActivity.class);
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());
        flow.click(R.id.regiter);
        KitFlow.waitFor(() -> flow.page.findViewById(R.id.register) != null);
        flow.type(R.id.mobile, "5550003");
        flow.type(R.id.password, "secret3");
        flow.click(R.id.register);

        KitFlow.waitFor(() -> flow.server.lastSmsCode("US", "5550003") != null);
        assertNull(flow.server.uidOfMobile("US", "5550003"));
        flow.type(R.id.mobilecode, flow.server.lastSmsCode("US", "5550003"));
        flow.click(R.id.ok);
        flow.finish();

        assertEquals(Integer.valueOf(0), flow.code);
        assertEquals(flow.server.uidOfMobile("US", "5550003"), MenaAccountKit.getUser().getUid());
        assertEquals("secret3", flow.server.user(flow.server.uidOfMobile("US", "5550003")).optString("password"));
    }
}
