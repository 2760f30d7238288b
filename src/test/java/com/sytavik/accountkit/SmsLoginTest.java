package com.sytavik.accountkit;

import com.silkroadpk.meelan.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An unknown number logs in from the mine tab (and so registers) with the SMS code it is sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Test
    public void unknownNumberLogsInWithTheSmsCode() {
        AppFlow app = new AppFlow();
        KitFlow flow = app.openLogin();
        flow.type(R.id.account_name, "5550002");
        flow.type(R.id.password, "secret2");
        flow.click(R.id.login);

        // the code page sends the SMS by itself, then counts down before a resend
        KitFlow.waitFor(() -> flow.page.findViewById(R.id.mobilecode) != null
                && flow.server.lastSmsCode("PK", "5550002") != null);
        KitFlow.waitFor(() -> !flow.page.findViewById(R.id.getMobileCode).isEnabled());
        flow.type(R.id.mobilecode, flow.server.lastSmsCode("PK", "5550002"));
        flow.click(R.id.ok);

        KitFlow.waitFor(() -> flow.server.uidOfMobile("PK", "5550002") != null);
        app.loggedIn(flow, flow.server.uidOfMobile("PK", "5550002"));
    }
}
