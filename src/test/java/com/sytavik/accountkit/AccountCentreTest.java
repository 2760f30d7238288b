package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.silkroadpk.meelan.AppFlow;
import com.welretra.radella.ui.setting.AccountSettingActivity;
import com.welretra.radella.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account centre (Settings > Account > personal center) changes the password and moves the account to a new mobile. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    @Test
    public void changesPasswordAndMobile() throws Exception {
        AppFlow app = new AppFlow();
        String uid = String.valueOf(app.login("5550901"));

        // Settings > Account > personal center
        SettingActivity settings = app.openFromMine(com.silkroadpk.meelan.R.string.system_setting, SettingActivity.class);
        AppFlow.tap(settings.getWindow().getDecorView(), app.app.getString(com.silkroadpk.meelan.R.string.setting_account));
        AccountSettingActivity account = AppFlow.next(AccountSettingActivity.class);
        AppFlow.tap(account.getWindow().getDecorView(), app.app.getString(com.silkroadpk.meelan.R.string.personal_center));
        KitFlow flow = new KitFlow();
        flow.open(MineActivity.class);
        assertTrue(flow.text(R.id.uid).contains(uid));
        // the email rows stay hidden while BuildConfig.blockEmail is set
        assertFalse(flow.shows(R.id.email) || flow.shows(R.id.email_verify));

        flow.click(R.id.password);
        flow.type(R.id.old_password, "secret5550901");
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
        flow.type(R.id.mobile_code, flow.server.lastSmsCode("PK", "5550901"));
        flow.click(R.id.ok);

        // NewMobileStep: SMS to the new number (5), then the move (13) with both codes
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());
        flow.type(R.id.mobile, "5550902");
        flow.click(R.id.getMobileCode);
        KitFlow.waitFor(() -> flow.server.lastSmsCode("PK", "5550902") != null);
        flow.type(R.id.mobile_code, flow.server.lastSmsCode("PK", "5550902"));
        flow.click(R.id.ok);
        KitFlow.waitFor(() -> flow.shows(R.id.uid));
        assertEquals("5550902", flow.server.user(uid).getString("securitymobile"));
        assertTrue(flow.text(R.id.mobile_title).contains("5550902"));
    }
}
