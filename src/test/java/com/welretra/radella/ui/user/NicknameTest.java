/*
 * Drives the nickname screen under Robolectric against the stub API server. It seeds a mobile
 * account, logs in, and goes from the mine tab's nickname view through the profile screen to the
 * edit page. It then feeds the save action two refused inputs before a valid one. Each refused
 * save must show a toast, keep the page open and leave the server record alone. The accepted save
 * must finish the page and update the server record, the session's role and the mine tab's header.
 */
package com.welretra.radella.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.ui.setting.NicknameModifyActivity;
import com.welretra.radella.ui.setting.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The nickname page from the mine tab's profile: empty and reserved names refused, a name saved. */
@RunWith(RobolectricTestRunner.class)
public class NicknameTest {

    @Test
    public void setTheNickname() throws Exception {
        AppFlow app = new AppFlow();
        app.api.reset();
        long me = UserScreens.account(app, "3001001901");
        UserScreens.login(app, "3001001901", me);

        app.tab(4).getView().findViewById(R.id.nickname).performClick();
        UserProfileActivity profile = AppFlow.next(UserProfileActivity.class);
        AppFlow.tap(profile.getWindow().getDecorView(), app.app.getString(R.string.setting_nickname));
        NicknameModifyActivity page = AppFlow.next(NicknameModifyActivity.class);
        SetNicknameFragment editor = (SetNicknameFragment) page.getSupportFragmentManager()
                .findFragmentByTag(SetNicknameFragment.class.getSimpleName());
        EditText name = page.findViewById(R.id.et_nickname);
        // The field fills asynchronously with the current name, which for this seeded account is
        // "User" plus the uid (uid 42 gives "User42"). Editing before it arrives would race that
        // load.
        KitFlow.waitFor(() -> name.getText().toString().equals("User" + me));

        // Each pair holds an input and the message it should raise: a run of spaces, and a name
        // the screen rejects by its format.
        for (String[] refused : new String[][]{{"  ", "please_input_nickname"}, {"Meelan_star", "please_input_nickname_format"}}) {
            name.setText(refused[0]);
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
            // Only a second entry ending in "format" maps to the format message. A new case with
            // another message needs this mapping widened.
            int message = refused[1].endsWith("format") ? R.string.please_input_nickname_format : R.string.please_input_nickname;
            assertEquals(app.app.getString(message), ShadowToast.getTextOfLatestToast());
            assertFalse(page.isFinishing());
        }
        // Neither refused save may reach the server, so the record still holds the default name.
        assertEquals("User" + me, app.api.userRecord(me).getString("nickname"));

        name.setText("Mina");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // The checks below assume that the server record and the session are already updated by
        // the time the page finishes.
        KitFlow.waitFor(page::isFinishing);
        assertEquals("Mina", app.api.userRecord(me).getString("nickname"));
        assertEquals("Mina", app.sessions.getSession().role.nickname);
        // After a successful change, the session no longer marks the nickname as editable.
        assertFalse(app.sessions.getSession().role.iseditnickname);
        // the mine tab shows it when the user comes back to it
        app.tab(3);
        KitFlow.waitFor(() -> ((TextView) app.tab(4).getView().findViewById(R.id.nickname)).getText().toString().equals("Mina"));
        // A change also stamps the record with a positive update time.
        assertTrue(app.api.userRecord(me).getLong("nicknameupdatetime") > 0);
    }
}
