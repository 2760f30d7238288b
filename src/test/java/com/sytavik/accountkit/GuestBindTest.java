package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import com.sytavik.accountkit.internal.AccountKit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A8: a guest is offered to bind a phone after logging in, and binds one with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class GuestBindTest {

    @Test
    public void bindsPhoneToGuest() throws Exception {
        KitFlow flow = new KitFlow();
        // the login screen's guest button is hidden: the guest (8) is made through the kit's call
        assertEquals(0, KitFlow.await(AccountKit::initMode8));
        String uid = MenaAccountKit.getUser().getUid();

        // the stored guest logs in again on the auto-login page (9); LoginActivity then offers the bind
        MenaAccountKit.login(flow.host, MenaAccountKit.LOGIN_FLAG_UI_AUTO, flow.callback);
        flow.open(LoginActivity.class);
        KitFlow.waitFor(() -> flow.shows(R.id.cancel));
        flow.click(R.id.ok);
        // ThirdPartyLoginPage loads the countries when the country is tapped and picks the device's
        flow.click(R.id.country);
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());
        flow.type(R.id.mobile, "5550801");
        flow.type(R.id.password, "guestpw1");
        flow.click(R.id.ok);
        // SupplementVerifyPage sends the code (5) as it opens, then binds (10)
        KitFlow.waitFor(() -> flow.server.lastSmsCode("US", "5550801") != null);
        flow.type(R.id.mobile_code, flow.server.lastSmsCode("US", "5550801"));
        flow.click(R.id.ok);
        flow.finish();

        assertEquals(Integer.valueOf(0), flow.code);
        JSONObject user = flow.server.user(uid);
        assertEquals(0, user.getInt("accounttype"));
        assertEquals("5550801", user.getString("securitymobile"));
        assertEquals(1, user.getInt("ismobileactive"));
        assertEquals("guestpw1", user.getString("password"));
        assertEquals(1, AccountKit.getCurrentToken().getAccountType());
    }
}
