package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.hyphenate.chat.EMClient;
import com.silkroadpk.meelan.stubs.im.ImServer;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM login follows the app session (the role's IM password); a login elsewhere kicks it
 * off, and the main screen then ends the app session and says why.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    @Test
    public void logsInWithTheSessionAndIsKickedOff() {
        ImFlow flow = new ImFlow();
        long uid = flow.login();
        assertEquals(String.valueOf(uid), EMClient.getInstance().getCurrentUser());
        assertEquals(uid, ImManager.getInstance().getUserId());
        assertTrue(ImManager.getInstance().isEnabled());

        // a login on another device: the IM server drops this one with 206
        flow.im.kick(String.valueOf(uid), ImServer.OTHER_DEVICE);
        KitFlow.waitFor(() -> !flow.sessions.isLoggedIn());
        assertFalse(ImManager.getInstance().isEnabled());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        KitFlow.waitFor(() -> flow.flow.main.getSupportFragmentManager().findFragmentByTag("LoginErrorDialog") != null);
        DialogFragment dialog = (DialogFragment) flow.flow.main.getSupportFragmentManager().findFragmentByTag("LoginErrorDialog");
        assertNotNull(KitFlow.findText(dialog.getDialog().getWindow().getDecorView(),
                flow.app.getString(R.string.dialog_login_im_offline_desc)));
    }
}
