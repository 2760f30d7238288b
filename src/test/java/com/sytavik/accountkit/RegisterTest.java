/*
 * Registers a new mobile number on the register page reached from the login page, checks that no
 * account exists until the SMS code is entered, then expects the app to be logged in with the
 * password typed at registration.
 */
package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.silkroadpk.meelan.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register a mobile account from the login page: the number is looked up, then confirmed by SMS. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersANewNumberWithItsSmsCode() {
        AppFlow app = new AppFlow();
        KitFlow flow = app.openLogin();
        flow.click(R.id.regiter);
        KitFlow.waitFor(() -> flow.page.findViewById(R.id.register) != null);
        flow.type(R.id.mobile, "5550003");
        flow.type(R.id.password, "secret3");
        flow.click(R.id.register);

        KitFlow.waitFor(() -> flow.server.lastSmsCode("PK", "5550003") != null);
        // The code has already been sent but the number has no uid yet, so the account is only
        // made once the code is confirmed.
        assertNull(flow.server.uidOfMobile("PK", "5550003"));
        flow.type(R.id.mobilecode, flow.server.lastSmsCode("PK", "5550003"));
        flow.click(R.id.ok);

        KitFlow.waitFor(() -> flow.server.uidOfMobile("PK", "5550003") != null);
        String uid = flow.server.uidOfMobile("PK", "5550003");
        app.loggedIn(flow, uid);
        assertEquals("secret3", flow.server.user(uid).optString("password"));
    }
}
