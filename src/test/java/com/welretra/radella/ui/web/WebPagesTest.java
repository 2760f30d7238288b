/*
 * Tests the world tab's banner pages against a local replacement HTTP server. Two banner
 * activities with page addresses are seeded before the app starts. The first opens the op web
 * screen, and the test checks the loaded address. The second opens the lottery screen as a guest.
 * The test calls the page's Passport JavaScript interface by reflection, logs in through the
 * account kit's screens, and checks on return that the token reaches the script. Reopening while
 * logged in must put the token in the address.
 */
package com.welretra.radella.ui.web;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.R;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.accountkit.LoginActivity;
import com.welretra.radella.ui.setting.Screens;
import com.youth.banner.Banner;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H4: the world banner's web pages: /web/op, and /web/lottery with its token and Passport.login. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void bannerPages() throws Exception {
        AppFlow app = new AppFlow();
        // The local server's base address prefixes both seeded page addresses, so each web view's
        // loaded address can be compared exactly.
        String base = ReplacementServers.start().baseUrl();
        app.api.settings().addActivity(4, "/media/op.png", new JSONObject().put("url", base + "/op.html"));
        app.api.settings().addActivity(5, "/media/lottery.png", new JSONObject().put("url", base + "/lottery.html"));
        app.start();
        Banner banner = app.tab(3).getView().findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // The banner's first child is its ViewPager. Two child pages mean both seeded activities
        // are shown.
        KitFlow.waitFor(() -> pages.getAdapter() != null && pages.getChildCount() == 2);

        pages.getChildAt(0).performClick();
        WebOpActivity op = Screens.next(app.main, WebOpActivity.class);
        WebView opPage = op.findViewById(R.id.webView);
        KitFlow.waitFor(() -> (base + "/op.html").equals(shadowOf(opPage).getLastLoadedUrl()));
        Screens.leave(op);

        // the lottery page, for a guest without a token; its script asks to log in (Passport.login)
        pages.getChildAt(1).performClick();
        WebLotteryActivity lottery = Screens.next(app.main, WebLotteryActivity.class);
        WebView page = lottery.findViewById(R.id.webView);
        KitFlow.waitFor(() -> (base + "/lottery.html").equals(shadowOf(page).getLastLoadedUrl()));
        // The account is added only now, on the stub account server, so the kit's login below can
        // succeed.
        String uid = app.account.addMobileAccount("PK", "3004470001", "secret3004470001");
        Screens.drain(lottery);
        Object passport = shadowOf(page).getJavascriptInterface("Passport");
        // getMethod finds only public methods. setAccessible lets the call go through even when
        // the interface's class is not public.
        Method login = passport.getClass().getMethod("login");
        login.setAccessible(true);
        login.invoke(passport);
        KitFlow flow = new KitFlow();
        // Login starts the kit's screen as a new activity. The test waits for that intent, then
        // opens the login screen itself.
        KitFlow.waitFor(() -> shadowOf(lottery).peekNextStartedActivity() != null);
        flow.open(LoginActivity.class);
        // Typing waits until the country field shows the +92 dial code of the PK account.
        KitFlow.waitFor(() -> flow.text(com.sytavik.accountkit.R.id.country).equals("+92"));
        flow.type(com.sytavik.accountkit.R.id.account_name, "3004470001");
        flow.type(com.sytavik.accountkit.R.id.password, "secret3004470001");
        flow.click(com.sytavik.accountkit.R.id.login);
        app.loggedIn(flow, uid);
        // back on the page: the user's token handed to its script
        Screens.homeAndBack(lottery);
        // After returning, the screen hands the token to the page by loading a javascript: address
        // that calls onUser.
        KitFlow.waitFor(() -> ("javascript:onUser('" + app.sessions.getCurrentToken() + "');").equals(shadowOf(page).getLastLoadedUrl()));
        Screens.leave(lottery);

        // opened again while logged in, the page's address carries the token
        pages.getChildAt(1).performClick();
        WebView again = Screens.next(app.main, WebLotteryActivity.class).findViewById(R.id.webView);
        // Reopened while logged in, the token goes into the query string instead.
        KitFlow.waitFor(() -> (base + "/lottery.html?accesstoken=" + app.sessions.getCurrentToken()).equals(shadowOf(again).getLastLoadedUrl()));
        // Resets the stub API after this test's seeding; this test does not reset it at its start.
        app.api.reset();
    }
}
