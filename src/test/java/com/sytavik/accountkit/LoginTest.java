/*
 * Three flows through the kit's login page, each with a mobile account first added to the stub
 * account server: a wrong then a right password, a login after the server dropped the session, and
 * a wrong password with the app set to Arabic. Each ends by checking what the app and the kit
 * hold, or that the page is still open.
 */
package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in from the mine tab with the country, the mobile number and the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInWithMobileAndPassword() {
        AppFlow app = new AppFlow();
        String uid = app.account.addMobileAccount("PK", "5550001", "secret1");

        KitFlow flow = app.openLogin();
        flow.type(R.id.account_name, "5550001");
        flow.type(R.id.password, "wrong12");
        flow.click(R.id.login);
        // The wrong password only raises a toast and leaves the same page up, so the right
        // password can be typed into it again.
        KitFlow.waitFor(() -> ShadowToast.getLatestToast() != null);
        flow.type(R.id.password, "secret1");
        flow.click(R.id.login);
        app.loggedIn(flow, uid);

        assertEquals(uid, MenaAccountKit.getUser().getUid());
        // The login must also reach the kit's account store, whose best account is now this uid.
        assertEquals(uid, AccountKit.getSession().getStorage().getBestAccount().getId());
        // the mine tab now shows the user instead of its "Log in"
        View mine = app.page().getView();
        KitFlow.waitFor(() -> mine.findViewById(com.silkroadpk.meelan.R.id.loginedArea).isShown());
        assertFalse(mine.findViewById(com.silkroadpk.meelan.R.id.notLoginedArea).isShown());
        // The nickname comes from the app's own session; it is waited on because the tab fills in
        // after the login returns.
        String nickname = app.sessions.getSession().role.nickname;
        KitFlow.waitFor(() -> nickname.equals(((TextView) mine.findViewById(com.silkroadpk.meelan.R.id.nickname)).getText().toString()));
    }

    @Test
    public void aLoginAfterTheServerEndedTheSessionGivesTheAppItsSession() {
        AppFlow app = new AppFlow();
        String uid = app.account.addMobileAccount("PK", "5550011", "secret11");
        KitFlow flow = app.openLogin();

        // the login page stayed open past the server's session lifetime
        app.account.expireSession(null);
        flow.type(R.id.account_name, "5550011");
        flow.type(R.id.password, "secret11");
        flow.click(R.id.login);

        app.loggedIn(flow, uid);
        // The app's session keeps the role id as a long, while the stub server hands out uids as
        // strings.
        assertEquals(Long.parseLong(uid), app.sessions.getSession().role.id);
    }

    @Test
    public void anArabicUserIsToldOfAWrongPassword() {
        AppFlow app = new AppFlow();
        app.account.addMobileAccount("PK", "5550021", "secret21");
        // the settings' language choice: Arabic (the kit follows the app)
        LocaleManager.setLanguage(app.app, 2);
        // The kit takes its locale from LocaleController, so it is set from the language the app
        // just stored.
        LocaleController.getInstance().setUserLocale(LocaleManager.getLocale(app.app));

        KitFlow flow = app.openLogin();
        flow.type(R.id.account_name, "5550021");
        flow.type(R.id.password, "wrong21");
        flow.click(R.id.login);
        KitFlow.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves the page open instead of finishing it with a result.
        assertFalse(flow.page.isFinishing());
    }
}
