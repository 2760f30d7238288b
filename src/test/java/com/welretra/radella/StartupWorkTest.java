/*
 * Drives the main screen's start-up work against the stub API: the upgrade check, the starts the
 * server logs in starts(), and the refresh of the user profile. Network state is faked through the
 * shadow ConnectivityManager plus a connectivity broadcast. upgradeDialog polls the fragment
 * manager for the confirm dialog. startAndUpgrade runs its cases in one order on shared server
 * state: offline then online, a declined optional upgrade, a forced upgrade, and no upgrade.
 */
package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.silkroadpk.meelan.stubs.server.ApiServer;
import com.silkroadpk.meelan.AppFlow;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.cache.SessionManager;
import com.welretra.radella.widget.ConfirmDialogFragment;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen's start-up work (AppStartup, UpgradeCheck, UserSync, NetStateRegistry). */
@RunWith(RobolectricTestRunner.class)
public class StartupWorkTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own AppFlow and app.
     */
    private final AppFlow flow = new AppFlow();
    private final WelretraApplication app = flow.app;

    private WelretraActivity start() {
        ActivityController<WelretraActivity> c = Robolectric.buildActivity(WelretraActivity.class,
                new Intent(app, WelretraActivity.class)).setup();
        // Idling the main looper lets the posted start-up work run before the activity is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The upgrade dialog once the API has answered, or null when none comes. */
    private static AlertDialog upgradeDialog(WelretraActivity main) {
        // After one tick, the helper keeps ticking for up to 1.5 seconds until the dialog fragment
        // appears, and returns null if it never does.
        KitFlow.tick(1);
        long end = System.currentTimeMillis() + 1500;
        DialogFragment f;
        while ((f = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialogFragment.class.getSimpleName())) == null && System.currentTimeMillis() < end) {
            KitFlow.tick(0);
        }
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private void network(boolean up) {
        // Going up installs a connected Wi-Fi NetworkInfo; going down sets none, which reads as
        // having no active network.
        NetworkInfo info = up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast tells the app's receivers about the change, and idling delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startAndUpgrade() {
        ApiServer api = flow.api;
        api.reset();
        api.setUpgrade(330, "3.3.0", 300);
        // offline: nothing is asked until the network comes up (NetStateRegistry's FlagHolder)
        network(false);
        WelretraActivity main = start();
        // While offline, no upgrade dialog appears.
        assertNull(upgradeDialog(main));
        // No start is logged while offline.
        assertEquals(Collections.emptyList(), api.starts());
        network(true);
        AlertDialog optional = upgradeDialog(main);
        // Once the network is up, exactly one start gets logged.
        KitFlow.waitFor(() -> api.starts().size() == 1);
        // A visible negative button marks the dialog as optional.
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // declined: that version is not offered again; the start is logged once per screen
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        network(false);
        network(true);
        // The single entry is 0, since no one is logged in; dropping and restoring the network
        // does not log a second start.
        assertEquals(Arrays.asList(0L), api.starts());
        // A new screen does not offer the declined version again, but it does log its own start,
        // which brings the count to 2.
        assertNull(upgradeDialog(start()));
        KitFlow.waitFor(() -> api.starts().size() == 2);

        // forced: no way out but the store, and the screen closes
        api.setUpgrade(331, "3.3.1", 325);
        // A newer version is offered again even though 3.3.0 was declined.
        main = start();
        AlertDialog forced = upgradeDialog(main);
        // The forced dialog hides the negative button.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the forced upgrade finishes the screen and opens the store.
        KitFlow.waitFor(main::isFinishing);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with the app package's details query.
        assertTrue(store.getDataString().endsWith("details?id=com.silkroadpk.meelan"));

        // no upgrade: the app's own version is the latest
        api.setUpgrade(324, "3.2.4", 300);
        // With these server values, no dialog appears at all.
        assertNull(upgradeDialog(start()));
    }

    @Test
    public void userSync() throws Exception {
        flow.api.reset();
        long uid = flow.login("3001230002");
        // The nickname is changed on the server before the screen starts, so only the start-up
        // sync can bring it into the session.
        flow.api.userRecord(uid).put("nickname", "Renamed");
        start();
        SessionManager sessions = SessionManager.fromContext(app);
        KitFlow.waitFor(() -> "Renamed".equals(sessions.getSession().role.nickname));
        // The start is logged under the uid of the logged-in user.
        KitFlow.waitFor(() -> flow.api.starts().contains(uid));
    }
}
