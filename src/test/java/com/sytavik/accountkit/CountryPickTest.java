package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A5: pick a country from the server's list; the login then goes out with it. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickTest {

    @Test
    public void pickedCountryIsShownAndUsed() {
        KitFlow flow = new KitFlow();
        String uid = flow.server.addMobileAccount("PK", "3001234567", "secret5");
        MenaAccountKit.login(flow.host, MenaAccountKit.LOIN_FLAG_UI_MANUAL, flow.callback);
        flow.open(LoginActivity.class);
        KitFlow.waitFor(() -> !flow.text(R.id.country).isEmpty());

        flow.click(R.id.country);
        MoreCountryActivity picker = flow.openForResult(MoreCountryActivity.class);
        View row = KitFlow.findText(picker.getWindow().getDecorView(), "Pakistan");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        flow.returnResult();

        assertEquals("+92", flow.text(R.id.country));
        flow.type(R.id.account_name, "3001234567");
        flow.type(R.id.password, "secret5");
        flow.click(R.id.login);
        flow.finish();
        assertEquals(Integer.valueOf(0), flow.code);
        assertEquals(uid, MenaAccountKit.getUser().getUid());
    }
}
