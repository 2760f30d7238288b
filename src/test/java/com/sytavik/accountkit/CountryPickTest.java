package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.silkroadpk.meelan.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A5: pick a country from the server's list on the login page; the login then goes out with it. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickTest {

    @Test
    public void pickedCountryIsShownAndUsed() {
        AppFlow app = new AppFlow();
        String uid = app.account.addMobileAccount("US", "5551234567", "secret5");
        KitFlow flow = app.openLogin();

        flow.click(R.id.country);
        MoreCountryActivity picker = flow.openForResult(MoreCountryActivity.class);
        View row = KitFlow.findText(picker.getWindow().getDecorView(), "United States");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        flow.returnResult();

        assertEquals("+1", flow.text(R.id.country));
        flow.type(R.id.account_name, "5551234567");
        flow.type(R.id.password, "secret5");
        flow.click(R.id.login);
        app.loggedIn(flow, uid);
    }
}
