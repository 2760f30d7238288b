/*
 * Opens the login page through the app, follows its register link and taps the register tip; the
 * help page that opens must load the stub server's base URL plus "/account/help" in its WebView.
 */
package com.sytavik.accountkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The register page's tip opens the help page on the help URL the server gave (19). */
@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {

    @Test
    public void opensServerHelpUrl() {
        KitFlow flow = new AppFlow().openLogin();
        flow.click(R.id.regiter);
        KitFlow.waitFor(() -> flow.shows(R.id.register_tip));
        flow.click(R.id.register_tip);

        // Robolectric's WebView shadow only records the URL passed to it, so nothing is fetched
        // and the last loaded URL can be compared as a string.
        WebView web = flow.page.findViewById(R.id.webview);
        assertEquals(ReplacementServers.start().baseUrl() + "/account/help", shadowOf(web).getLastLoadedUrl());
    }
}
