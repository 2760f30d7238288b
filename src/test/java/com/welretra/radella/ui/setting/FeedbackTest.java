/*
 * Drives the mine tab's feedback form through its checks and a send, then reads what reached the
 * stub server. The first case, as a guest, meets the content check and then the email check. It
 * attaches the gallery's picture, sends, and finds one new feedback entry with its uploaded image
 * before the form is cleared. The second case sets Arabic first and meets only the content check.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.ui.post.publishpost.PublishFlow;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** H3: feedback from the mine tab, by a guest: text, email and one picture. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void aGuestSendsFeedbackWithAPicture() throws Exception {
        AppFlow app = new AppFlow();
        app.start();
        Gallery.of(app.app);
        // The entry count before sending, so the wait below looks for exactly one new entry,
        // whatever the stub server already held.
        int before = app.api.settings().feedback().size();

        Screens.tap(app.tab(4).getView(), app.app.getString(R.string.feedback));
        Activity feedback = Screens.next(app.main, FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.textView);
        EditText email = feedback.findViewById(R.id.email);
        View send = feedback.findViewById(R.id.btn_commit);

        // Nothing is typed yet, so the content check answers first, before the email check is
        // reached.
        send.performClick();
        assertEquals(app.app.getString(R.string.feedback_content_cannot_be_null), ShadowToast.getTextOfLatestToast());
        text.setText("The video stops after ten seconds");
        send.performClick();
        assertEquals(app.app.getString(R.string.feedback_email_cannot_be_null), ShadowToast.getTextOfLatestToast());
        email.setText("guest@example.com");
        // the first picture: the picker asks for its permissions, and the user allows them
        feedback.findViewById(R.id.imageView).performClick();
        PublishFlow.grant(app, feedback);
        Screens.pickPicture(feedback);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.delete).getVisibility());
        send.performClick();

        // The send runs in the background; the wait ends once the list has grown by one, and the
        // last entry is the new one.
        KitFlow.waitFor(() -> app.api.settings().feedback().size() == before + 1);
        List<JSONObject> all = app.api.settings().feedback();
        JSONObject sent = all.get(all.size() - 1);
        // Userid 0, as no account logged in after app.start().
        assertEquals(0, sent.getLong("userid"));
        assertEquals("The video stops after ten seconds", sent.getString("content"));
        assertEquals("guest@example.com", sent.getString("email"));
        assertEquals(1, sent.getJSONArray("images").length());
        // The image entry names a file that the upload server holds, with at least one byte in it.
        assertTrue(ReplacementServers.start().uploads().file(sent.getJSONArray("images").getString(0)).length > 0);
        // thanked, and the form is empty again
        KitFlow.waitFor(() -> app.app.getString(R.string.commit_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text.getText().toString());
        assertEquals("", email.getText().toString());
        assertTrue(feedback.findViewById(R.id.delete).getVisibility() != View.VISIBLE);
    }

    @Test
    public void anArabicUserIsToldWhatTheFeedbackLacks() {
        AppFlow app = new AppFlow();
        // the settings' language choice: Arabic, on a device with free space (the splash warns of none)
        LocaleManager.setLanguage(app.app, 2);
        LocaleController.getInstance().setUserLocale(LocaleManager.getLocale(app.app));
        // Registers 4096 blocks in all, 4096 free and 4096 available, for the app's files
        // directory.
        ShadowStatFs.registerStats(app.app.getFilesDir(), 4096, 4096, 4096);
        app.start();

        Screens.tap(app.tab(4).getView(), app.app.getString(R.string.feedback));
        Activity feedback = Screens.next(app.main, FeedbackActivity.class);
        feedback.findViewById(R.id.btn_commit).performClick();
        // The expected text is read through the activity, not the application, so it comes from
        // the same localized resources the activity showed.
        assertEquals(feedback.getString(R.string.feedback_content_cannot_be_null), ShadowToast.getTextOfLatestToast());
    }
}
