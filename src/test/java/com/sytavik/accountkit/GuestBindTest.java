package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.internal.AccountKit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest is offered to bind a phone after logging in, and binds one with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class GuestBindTest {

    @Test
    public void bindsPhoneToGuest() throws Exception {
        AppFlow app = new AppFlow();
        // a guest account made on this device before (this build hides the login page's guest
        // button, so the kit's own call makes it (8))
        assertEquals(0, KitFlow.await(AccountKit::guestLogin));
        String uid = MenaAccountKit.getUser().getUid();

        // the stored guest logs in again on the auto-login page (9), which the app never asks for
        // (its login is the manual page): the kit's own call opens it over the main screen
        app.start();
        Integer[] code = {null};
        MenaAccountKit.login(app.main, MenaAccountKit.LOGIN_FLAG_UI_AUTO, (c, message, nothing) -> code[0] = c);
        KitFlow flow = new KitFlow();
        flow.open(LoginActivity.class);
        // LoginActivity then offers the bind
        KitFlow.waitFor(() -> flow.shows(R.id.cancel));
        flow.click(R.id.ok);
        // ThirdPartyLoginPage loads the countries when the country is tapped and picks the device's
        flow.click(R.id.country);
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());
        flow.type(R.id.mobile, "5550801");
        flow.type(R.id.password, "guestpw1");
        flow.click(R.id.ok);
        // SupplementVerifyPage sends the code (5) as it opens, then binds (10)
        KitFlow.waitFor(() -> flow.server.lastSmsCode("PK", "5550801") != null);
        flow.type(R.id.mobile_code, flow.server.lastSmsCode("PK", "5550801"));
        flow.click(R.id.ok);
        flow.returnToCaller();
        KitFlow.waitFor(() -> code[0] != null);
        assertEquals(Integer.valueOf(0), code[0]);

        JSONObject user = flow.server.user(uid);
        assertEquals(0, user.getInt("accounttype"));
        assertEquals("5550801", user.getString("securitymobile"));
        assertEquals(1, user.getInt("ismobileactive"));
        assertEquals("guestpw1", user.getString("password"));
        assertEquals(1, AccountKit.getCurrentToken().getAccountType());
    }
}
