package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import com.silkroadpk.meelan.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password by SMS, from the login page's "forget" link, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        AppFlow app = new AppFlow();
        String uid = app.account.addMobileAccount("PK", "5550701", "oldpass1");

        KitFlow flow = app.openLogin();
        flow.click(R.id.forget);
        // ForgetInputMobile: the device's country is preselected; lookup by country and number (15)
        KitFlow.waitFor(() -> flow.shows(R.id.forgetCountry) && !flow.text(R.id.country).isEmpty());
        flow.type(R.id.mobile, "5550701");
        flow.click(R.id.ok);
        // ForgetChooseType offers the account's mobile
        KitFlow.waitFor(() -> flow.shows(R.id.mobile_type));
        assertEquals(true, flow.text(R.id.mobile_type).contains("5550701"));
        flow.click(R.id.ok);
        // ForgetChooseMobilePage sends the code by uid (17) as it opens, then resets (16)
        KitFlow.waitFor(() -> flow.server.lastSmsCode("PK", "5550701") != null);
        flow.type(R.id.mobile_code, flow.server.lastSmsCode("PK", "5550701"));
        flow.type(R.id.password, "newpass1");
        flow.click(R.id.ok);
        KitFlow.waitFor(() -> flow.shows(R.id.login));
        assertEquals("newpass1", flow.server.user(uid).getString("password"));

        flow.type(R.id.account_name, "5550701");
        flow.type(R.id.password, "newpass1");
        flow.click(R.id.login);
        app.loggedIn(flow, uid);
    }
}
