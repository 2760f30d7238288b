/*
 * Builds the app, sends an install-referrer broadcast addressed to the app's own package, and
 * checks that the tracker's private shared preferences hold the same referrer string under
 * install_referrer.
 */
package com.welretra.radella.kochava;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H6: the Play Store's install referrer, handed by the manifest's receiver to the tracker. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Test
    public void theInstallReferrerReachesTheTracker() {
        AppFlow app = new AppFlow();
        // setPackage keeps the broadcast inside this app, so it reaches only this app's manifest
        // receiver. The referrer extra is the exact string read back below.
        app.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.app.getPackageName()).putExtra("referrer", "utm_source=partner&utm_campaign=spring"));
        KitFlow.waitFor(() -> true);
        // A null default makes a missing key fail the check.
        assertEquals("utm_source=partner&utm_campaign=spring", app.app.getSharedPreferences("kochava_tracker", Context.MODE_PRIVATE)
                .getString("install_referrer", null));
    }
}
