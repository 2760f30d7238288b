package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.welretra.radella.data.RecommendPostFactory;
import com.welretra.radella.helper.AppStoreUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** H3: about (version, the store's version, the debug menu's log uploads) and help. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** The action log entry (95) of this type, or null. */
    private static JSONObject logged(AppFlow app, String type) {
        for (JSONObject e : app.api.actionLog()) {
            if (type.equals(e.optString("type"))) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void aboutAndHelp() {
        AppFlow app = new AppFlow();
        app.api.reset();
        app.api.setUpgrade(330, "3.3.0", 0);
        long uid = app.login("3004460001");
        Screens.skipGuide(app.main);
        // the main screen's start-up check read the store page: a newer version is out
        KitFlow.waitFor(() -> AppStoreUtils.isStoredVersionLatest(app.app));

        Screens.tap(app.tab(4).getView(), app.app.getString(R.string.system_setting));
        SettingActivity settings = Screens.next(app.main, SettingActivity.class);
        String aboutTitle = app.app.getString(R.string.setting_about);
        assertEquals(View.VISIBLE, Screens.row(settings, aboutTitle).findViewById(R.id.bubble).getVisibility());
        Screens.tap(settings, aboutTitle);
        Activity about = Screens.next(settings, AboutActivity.class);
        assertEquals("3.2.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.new_version_tip).getVisibility());
        about.findViewById(R.id.check_version).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.silkroadpk.meelan", store.getData().getQueryParameter("id"));

        // ten taps on the logo: the debug menu; its IM log goes to the upload server and action 95
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.logo).performClick();
        }
        Screens.tap(about, "Upload IM Diagnosis Log");
        KitFlow.waitFor(() -> logged(app, "IM Log") != null);
        assertEquals(uid, logged(app, "IM Log").optLong("userid"));
        assertNotNull(ReplacementServers.start().uploads().file(logged(app, "IM Log").optString("extend")));
        KitFlow.waitFor(() -> app.app.getString(R.string.commit_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        Screens.tap(about, "Enable Recommend Extra Debug");
        // the log gets its first line (written in the background) before the user uploads it
        KitFlow.waitFor(() -> new File(RecommendPostFactory.getLogPath()).length() > 0);
        Screens.tap(about, "upload Recommend Post Log");
        KitFlow.waitFor(() -> logged(app, "Recommend Log") != null);
        byte[] log = ReplacementServers.start().uploads().file(logged(app, "Recommend Log").optString("extend"));
        assertTrue(new String(log).contains(":start at "));
        // switched off again, the menu goes until the next ten taps
        Screens.tap(about, "Enable Extra Deubg Info");
        assertEquals(View.GONE, about.findViewById(R.id.recyclerview).getVisibility());
        Screens.leave(about);

        // help: the config's page, still there after the user leaves the app and comes back
        Screens.tap(settings, app.app.getString(R.string.setting_help));
        Activity help = Screens.next(settings, HelpActivity.class);
        WebView page = help.findViewById(R.id.webView);
        KitFlow.waitFor(() -> (ReplacementServers.start().baseUrl() + "/account/help").equals(shadowOf(page).getLastLoadedUrl()));
        Screens.homeAndBack(help);
        assertSame(page, help.findViewById(R.id.webView));
        Screens.leave(help);
        app.api.reset();
    }
}
