package com.silkroadpk.meelan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.silkroadpk.meelan.stubs.server.AccountServer;
import com.silkroadpk.meelan.stubs.server.ApiServer;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.accountkit.LoginActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.RouterInit;
import com.welretra.radella.WelcomeActivity;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.WelretraApplication;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.util.CallStateUtils;
import com.welretra.radella.ui.home.MineFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app as a user reaches it, in the manifest's Application (WelretraApplication): the manifest's
 * content providers created as a device creates them at start (Robolectric does not), the launcher
 * activity's splash passed, the main screen, and the login from the mine tab's "Log in" through
 * the account kit's pages.
 */
public class AppFlow {
    public final WelretraApplication app = (WelretraApplication) RuntimeEnvironment.getApplication();
    public final SessionManager sessions = app.getUserStore();
    public final AccountServer account = ReplacementServers.start().account();
    public final ApiServer api = ReplacementServers.start().api();
    public WelretraActivity main;

    public AppFlow() {
        newProcess(app);
        startProviders();
    }

    /**
     * What a new process starts with, where the tests share one JVM: EventBus's main-thread poster
     * (a process singleton) waits for no message of the last test's main looper, which Robolectric
     * dropped, and so delivers the posts of background threads again; ContactManager, which keeps
     * the application it first saw, starts anew; ARouter, which the application's start found set
     * up for the last test's application, is set up for this one; the double-tap guard forgets the
     * last test's tap (its clock started again).
     */
    private static void newProcess(Application app) {
        try {
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Field active = HandlerPoster.class.getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(poster.get(EventBus.getDefault()), false);
            Field contacts = ContactManager.class.getDeclaredField("instance");
            contacts.setAccessible(true);
            contacts.set(null, null);
            for (Class<?> router : new Class<?>[] {ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
                Field init = router.getDeclaredField("hasInit");
                init.setAccessible(true);
                init.setBoolean(null, false);
            }
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            RouterInit.init(app);
            for (String tap : new String[] {"lastTap", "lastCameraTap"}) {
                Field last = CallStateUtils.class.getDeclaredField(tap);
                last.setAccessible(true);
                last.setLong(null, 0);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates each content provider that the manifest declares, as the system does at start. */
    @SuppressWarnings("unchecked")
    private void startProviders() {
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher activity's intent, as the home screen starts it. */
    public Intent launcher() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        java.util.List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals("one launcher activity", 1, found.size());
        return main.setClassName(app, found.get(0).activityInfo.name);
    }

    /** Runs the splash: it asks for its permissions (granted here), waits, and returns what it starts. */
    public Intent passSplash(Intent start) {
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("the splash asks for its permissions", asked);
        shadowOf(splash).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        KitFlow.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the app from its launcher activity to the main screen. */
    public WelretraActivity start() {
        Intent next = passSplash(launcher());
        assertEquals(WelretraActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(WelretraActivity.class, next).setup().get();
        KitFlow.waitFor(() -> true);
        return main;
    }

    /** The fragment of the main screen's page on screen. */
    public Fragment page() {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Selects a tab of the main screen's bottom bar (0 home, 1 messages, 2 "+", 3 world, 4 mine). */
    public Fragment tab(int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position, true);
        KitFlow.waitFor(() -> true);
        return page();
    }

    /** The mine tab's "Log in": the kit's login page, opened through SessionManager and AccountManager. */
    public KitFlow openLogin() {
        if (main == null) {
            start();
        }
        MineFragment mine = (MineFragment) tab(4);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started before (the kit's trampoline comes next)
        }
        mine.getView().findViewById(R.id.login).performClick();
        KitFlow flow = new KitFlow(main);
        KitFlow.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        flow.open(LoginActivity.class);
        // the app's English locale has no country: the kit preselects the first one, Pakistan
        KitFlow.waitFor(() -> flow.text(com.sytavik.accountkit.R.id.country).equals("+92"));
        return flow;
    }

    /** Back from the kit's pages: waits until the app holds the session and the role of uid. */
    public long loggedIn(KitFlow flow, String uid) {
        flow.returnToCaller();
        KitFlow.waitFor(() -> sessions.getSession() != null && sessions.getCurrentUid() == Long.parseLong(uid));
        assertTrue(sessions.isLoggedIn());
        return Long.parseLong(uid);
    }

    /** A new mobile account on the account server, logged in from the mine tab; its uid. */
    public long login(String mobile) {
        String uid = account.addMobileAccount("PK", mobile, "secret" + mobile);
        KitFlow flow = openLogin();
        flow.type(com.sytavik.accountkit.R.id.account_name, mobile);
        flow.type(com.sytavik.accountkit.R.id.password, "secret" + mobile);
        flow.click(com.sytavik.accountkit.R.id.login);
        return loggedIn(flow, uid);
    }
}
