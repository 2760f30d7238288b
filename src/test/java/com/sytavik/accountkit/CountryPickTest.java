package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.silkroadpk.meelan.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pick a country from the server's list on the login page; the login then goes out with it. */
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

    /** In a low landscape window (the keyboard up) the list is only a few rows high; it still draws and picks. */
    @Test
    public void pickerInALowWindow() {
        AppFlow app = new AppFlow();
        KitFlow flow = app.openLogin();
        RuntimeEnvironment.setQualifiers("w360dp-h160dp-land");

        flow.click(R.id.country);
        MoreCountryActivity picker = flow.openForResult(MoreCountryActivity.class);
        View window = picker.getWindow().getDecorView();
        KitFlow.waitFor(() -> true);
        // the window is drawn as the screen shows it
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        ((EditText) picker.findViewById(R.id.country_code_picker_search)).setText("United States");
        View list = picker.findViewById(R.id.container);
        KitFlow.waitFor(() -> KitFlow.findText(list, "United States") != null);
        View row = KitFlow.findText(list, "United States");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        flow.returnResult();
        assertEquals("+1", flow.text(R.id.country));
    }
}
