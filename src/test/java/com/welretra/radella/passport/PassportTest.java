package com.welretra.radella.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.accountkit.MineActivity;
import com.welretra.radella.ui.setting.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** H5: another app signs its user in with this app's account (PassportActivity, AuthFragment; 101, 102). */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {
    /**
     * This is the one package registered with game-key. The copycat case shows the key does not
     * work from any other package.
     */
    private static final String GAME = "com.example.othergame";

    /** An app installed on the device. */
    private static void install(AppFlow app, String pkg, String label) {
        // Only the package name, the label and an icon are set. The installed label and the
        // server's app name are both Other Game.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.app.getPackageManager()).installPackage(info);
        shadowOf(app.app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }

    /** The other app, installed on the device and registered with the server. */
    private static void otherApp(AppFlow app) {
        install(app, GAME, "Other Game");
        // ask always sends game-1 as the app id, so requests differ only in caller, path, version
        // and key.
        app.api.settings().addApp("game-1", "game-key", GAME, "Other Game");
    }

    /** What the other app starts for a result: meelan://passport/PATH with its version, id and key. */
    private static PassportActivity ask(AppFlow app, String caller, String path, int version, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("meelan://passport" + path))
                .putExtra("app_version", version).putExtra("app_id", "game-1").putExtra("app_key", key);
        intent.setPackage(app.app.getPackageName());
        // Resolving the intent through the package manager checks that the manifest's scheme and
        // host filter leads to PassportActivity. Only then is the page built directly.
        assertEquals(PassportActivity.class.getName(),
                app.app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<PassportActivity> c = Robolectric.buildActivity(PassportActivity.class, intent);
        // A null caller leaves no calling activity, as when the page is not started for a result.
        // The first refusal in callerChecks rests on this.
        if (caller != null) {
            shadowOf(c.get()).setCallingActivity(new ComponentName(caller, caller + ".Main"));
        }
        // The calling activity is set before setup, so it is already in place while the page is
        // created and resumed.
        c.setup();
        KitFlow.waitFor(() -> true);
        return c.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherAppGetsAnAuthCode() throws Exception {
        AppFlow app = new AppFlow();
        long uid = app.login("3004490001");
        otherApp(app);

        // Version 1 with the registered key from the registered package is the accepted case. The
        // tip is this app's login string, filled with its name.
        PassportActivity passport = ask(app, GAME, "/login", 1, "game-key");
        assertEquals("Other Game", text(passport, R.id.name));
        assertEquals(app.app.getString(R.string.passport_login_auth, "Meelan"), text(passport, R.id.tip));
        // The test waits until OK has a listener, because a click before that would do nothing.
        KitFlow.waitFor(() -> passport.findViewById(R.id.ok).hasOnClickListeners());
        passport.findViewById(R.id.ok).performClick();
        KitFlow.waitFor(passport::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(passport).getResultCode());
        // The returned code is looked up on the stub server. Its grant must carry the logged-in
        // uid and the caller's app id.
        String code = shadowOf(passport).getResultIntent().getStringExtra("authcode");
        JSONObject grant = app.api.settings().authCode(code);
        assertEquals(uid, grant.getLong("userid"));
        assertEquals("game-1", grant.getString("appid"));

        // /mine: this app's account centre opens; back from it, the request is done
        PassportActivity mine = ask(app, GAME, "/mine", 1, "game-key");
        // /mine shows the password-change tip rather than the login one.
        assertEquals(app.app.getString(R.string.passport_modify_password_auth, "Meelan"), text(mine, R.id.tip));
        KitFlow.waitFor(() -> mine.findViewById(R.id.ok).hasOnClickListeners());
        Screens.drain(mine);
        mine.findViewById(R.id.ok).performClick();
        // The KitFlow instance opens MineActivity from the intent the passport page started. Its
        // uid text must contain this user's id.
        KitFlow flow = new KitFlow();
        KitFlow.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        flow.open(MineActivity.class);
        assertTrue(flow.text(com.sytavik.accountkit.R.id.uid).contains(String.valueOf(uid)));
        // Going back from the account page and returning to the caller is what lets the passport
        // page finish.
        flow.page.onBackPressed();
        flow.returnToCaller();
        KitFlow.waitFor(mine::isFinishing);
    }

    @Test
    public void callerChecks() {
        AppFlow app = new AppFlow();
        otherApp(app);
        // Three refusals below share this message, so each is checked against the same resource
        // string.
        String illegal = app.app.getString(R.string.passport_param_illegal);

        // not started for a result, or without its key: refused at once
        assertTrue(ask(app, null, "/login", 1, "game-key").isFinishing());
        assertEquals(illegal, ShadowToast.getTextOfLatestToast());
        assertTrue(ask(app, GAME, "/login", 1, "").isFinishing());
        assertEquals(illegal, ShadowToast.getTextOfLatestToast());
        // /pay is still routed to the page but is not a supported path, so the toast is the
        // not-supported text.
        assertTrue(ask(app, GAME, "/pay", 1, "game-key").isFinishing());
        assertEquals(app.app.getString(R.string.passport_error_not_support, "Meelan"), ShadowToast.getTextOfLatestToast());

        // started by its class name, with the extras but no meelan:// address: refused as well
        Intent bare = new Intent().setClassName(app.app, PassportActivity.class.getName())
                .putExtra("app_version", 1).putExtra("app_id", "game-1").putExtra("app_key", "game-key");
        // This intent has a caller and valid extras. Only the missing passport address sets it
        // apart, and that alone gets it refused.
        ActivityController<PassportActivity> c = Robolectric.buildActivity(PassportActivity.class, bare);
        shadowOf(c.get()).setCallingActivity(new ComponentName(GAME, GAME + ".Main"));
        assertTrue(c.setup().get().isFinishing());
        assertEquals(illegal, ShadowToast.getTextOfLatestToast());

        // version 1024: the other app has to upgrade; only Cancel, which gives no result
        PassportActivity old = ask(app, GAME, "/login", 1024, "game-key");
        // At version 1024 the tip asks the other app to upgrade and names it. OK is hidden, so
        // only Cancel remains.
        assertEquals(app.app.getString(R.string.passport_error_app_upgrade, "Other Game"), text(old, R.id.tip));
        assertEquals(View.GONE, old.findViewById(R.id.ok).getVisibility());
        old.findViewById(R.id.cancel).performClick();
        KitFlow.waitFor(old::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(old).getResultCode());

        // another version: this app has to upgrade, OK opens the store
        PassportActivity newer = ask(app, GAME, "/login", 2, "game-key");
        // Version 2 leads to the opposite case: this app must upgrade. OK starts an ACTION_VIEW
        // intent, then the page finishes.
        assertEquals(app.app.getString(R.string.passport_error_me_upgrade, "Meelan"), text(newer, R.id.tip));
        newer.findViewById(R.id.ok).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(newer).getNextStartedActivity().getAction());
        KitFlow.waitFor(newer::isFinishing);

        // the server refuses a wrong key, and the right key from another package
        PassportActivity wrongKey = ask(app, GAME, "/login", 1, "guessed-key");
        // The key check happens after the page opens. It finishes once the stub server refuses,
        // with a toast and RESULT_CANCELED.
        KitFlow.waitFor(wrongKey::isFinishing);
        assertEquals("The app could not be verified", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrongKey).getResultCode());
        install(app, "com.example.copycat", "Copycat");
        // The key here is the registered one. Only the calling package differs, and that alone
        // ends in RESULT_CANCELED.
        PassportActivity copycat = ask(app, "com.example.copycat", "/login", 1, "game-key");
        KitFlow.waitFor(copycat::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(copycat).getResultCode());
    }
}
