package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytavik.accountkit.internal.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A9: the account centre changes the password and moves the account to a new mobile. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    @Test
    public void changesPasswordAndMobile() throws Exception {
        KitFlow flow = new KitFlow();
        String uid = flow.server.addMobileAccount("US", "5550901", "secret1");
        assertEquals(0, KitFlow.await(cb -> AccountKit.mobileLogin("US", "5550901", "", "secret1", cb)));

        MenaAccountKit.showMineAccount(flow.host, flow.callback);
        flow.open(MineActivity.class);
        assertTrue(flow.text(R.id.uid).contains(uid));
        // A10: the email rows stay hidden while BuildConfig.blockEmail is set
        assertFalse(flow.shows(R.id.email) || flow.shows(R.id.email_verify));

        flow.click(R.id.password);
        flow.type(R.id.old_password, "secret1");
        flow.type(R.id.new_password, "secret2");
        flow.click(R.id.ok);
        KitFlow.waitFor(() -> flow.shows(R.id.uid));
        assertEquals("secret2", flow.server.user(uid).getString("password"));

        // VerifyOldMobileStep sends a code to the old number (17) as it opens; its countdown runs
        // once a second, also after the activity pauses and resumes
        flow.click(R.id.mobile);
        KitFlow.waitFor(() -> {
            KitFlow.tick(1);
            return flow.text(R.id.getMobileCode).contains("59");
        });
        flow.controller.pause().resume();
        KitFlow.tick(10);
        int left = Integer.parseInt(flow.text(R.id.getMobileCode).replaceAll("\\D", ""));
        assertTrue("seconds left after 10 s: " + left, left >= 49);
        flow.type(R.id.mobile_code, flow.server.lastSmsCode("US", "5550901"));
        flow.click(R.id.ok);

        // NewMobileStep: SMS to the new number (5), then the move (13) with both codes
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());
        flow.type(R.id.mobile, "5550902");
        flow.click(R.id.getMobileCode);
        KitFlow.waitFor(() -> flow.server.lastSmsCode("US", "5550902") != null);
        flow.type(R.id.mobile_code, flow.server.lastSmsCode("US", "5550902"));
        flow.click(R.id.ok);
        KitFlow.waitFor(() -> flow.shows(R.id.uid));
        assertEquals("5550902", flow.server.user(uid).getString("securitymobile"));
        assertTrue(flow.text(R.id.mobile_title).contains("5550902"));
    }
}
