/*
 * Two accounts log in and out in turn so both are stored; the login page then prefills the newer
 * one, the more-accounts list removes the older, and a login with no password typed succeeds for
 * the one left.
 */
package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.internal.AccountKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts that logged in before are listed; one is removed and the other logs in by its stored sign. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void removesOneAndLogsInWithTheOtherBySign() {
        AppFlow app = new AppFlow();
        app.login("5550041");
        app.logout();
        long uid = app.login("5550042");
        app.logout();

        KitFlow flow = app.openLogin();
        KitFlow.waitFor(() -> flow.text(R.id.account_name).equals("5550042"));
        flow.click(R.id.expand);
        MoreAccountActivity more = flow.openForResult(MoreAccountActivity.class);
        android.view.View row = KitFlow.findText(more.getWindow().getDecorView(), "5550041");
        ((android.view.View) row.getParent()).findViewById(R.id.imageButton).performClick();
        more.findViewById(R.id.cancel).performClick();
        flow.returnResult();
        KitFlow.waitFor(() -> AccountKit.getSession().getStorage().getAllAccounts().size() == 1);

        // No password is typed here; the login depends on what the store kept for this account.
        flow.click(R.id.login);
        app.loggedIn(flow, String.valueOf(uid));
        assertEquals("5550042", AccountKit.getSession().getStorage().getAllAccounts().get(0).getName());
    }
}
