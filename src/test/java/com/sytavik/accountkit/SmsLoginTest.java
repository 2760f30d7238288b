package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A2: an unknown number logs in (and so registers) with the SMS code it is sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Test
    public void unknownNumberLogsInWithTheSmsCode() {
        KitFlow flow = new KitFlow();
        MenaAccountKit.login(flow.host, MenaAccountKit.LOIN_FLAG_UI_MANUAL, flow.callback);
        flow.open(LoginActivity.class);
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());
        flow.type(R.id.account_name, "5550002");
        flow.type(R.id.password, "secret2");
        flow.click(R.id.login);

        // the code page sends the SMS by itself, then counts down before a resend
        KitFlow.waitFor(() -> flow.page.findViewById(R.id.mobilecode) != null
                && flow.server.lastSmsCode("US", "5550002") != null);
        KitFlow.waitFor(() -> !flow.page.findViewById(R.id.getMobileCode).isEnabled());
        flow.type(R.id.mobilecode, flow.server.lastSmsCode("US", "5550002"));
        flow.click(R.id.ok);
        flow.finish();

        assertEquals(Integer.valueOf(0), flow.code);
        String uid = flow.server.uidOfMobile("US", "5550002");
        assertNotNull(uid);
        assertEquals(uid, MenaAccountKit.getUser().getUid());
    }
}
