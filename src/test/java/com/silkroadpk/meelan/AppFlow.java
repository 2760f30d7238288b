package com.silkroadpk.meelan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.silkroadpk.meelan.stubs.server.AccountServer;
import com.silkroadpk.meelan.stubs.server.ApiServer;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.accountkit.KitFlow;
import com.sytavik.accountkit.LoginActivity;
import com.sytavik.welretra.cache.SessionManager;
import com.welretra.radella.WelcomeActivity;
import com.welretra.radella.WelretraActivity;
import com.welretra.radella.WelretraApplication;
import com.welretra.radella.ui.home.MineFragment;
import com.welretra.radella.ui.setting.SettingActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app as a user reaches it, in the manifest's Application (WelretraApplication): the manifest's
 * content providers created as a device creates them at start (Robolectric does not), the launcher
 * activity's splash passed, the main screen, and the login from the mine tab's "Log in" through
 * the account kit's pages.
 */
public class AppFlow {
    public final WelretraApplication app;
    public final SessionManager sessions;
    public final AccountServer account = ReplacementServers.start().account();
    public final ApiServer api = ReplacementServers.start().api();
    public WelretraActivity main;
    public ActivityController<WelretraActivity> mainController;

    /** A new process of the app: its Application created now (robolectric.properties: lazyApplication). */
    public AppFlow() {
        newProcess();
        app = (WelretraApplication) RuntimeEnvironment.getApplication();
        sessions = app.getUserStore();
        startProviders();
    }

    /**
     * The app's process state made on first use (a singleton class, or Class#field for another
     * static): a new process has none yet.
     */
    private static final String[] LAZY = {"com.sytavik.welretra.util.LocaleController",
        "android.arch.lifecycle.ViewModelProvider$AndroidViewModelFactory",
        "com.welretra.radella.im.ContactManager", "com.welretra.radella.im.designate.DesignatedCache",
        "com.welretra.radella.im.easeui.model.ImSettings", "com.welretra.radella.im.chat.chatroom.ChatRoomHelper",
        "com.welretra.radella.im.chat.chatroom.ChatRoomCache", "com.welretra.radella.im.chat.facechat.FaceChatManager",
        "com.welretra.radella.background.PostPublishManager", "com.welretra.compress.CompressManager",
        "com.welretra.radella.data.PostLoader#postCache", "com.welretra.radella.data.PostLoader#memorySource",
        "com.welretra.radella.data.PostLoader#networkSource", "com.welretra.radella.im.IMLifecycleObserve#destroyed", "com.welretra.radella.im.ImUtils#unreadCount",
        "com.welretra.radella.ui.music.MusicFavoriteVM#hasFavoritesCached",
        "com.welretra.radella.im.util.CallStateUtils#lastTap", "com.welretra.radella.im.util.CallStateUtils#lastCameraTap",
        "com.welretra.radella.im.util.CallStateUtils#lastEnd", "com.welretra.radella.im.chat.facechat.FaceChatRtcManager#engine",
        "com.luck.picture.lib.tools.DoubleUtils#lastClickTime"};
    /** The app's process state made when its class loads (a singleton class, or Class#field): a new process has new. */
    private static final String[] EAGER = {"com.sytavik.welretra.userinfo.BriefUserInfoCache",
        "com.sytavik.welretra.lib.state.ToggleState", "com.welretra.radella.data.BlockManager",
        "com.welretra.radella.data.LikeManager", "com.welretra.radella.data.PostMemoryCache",
        "com.sytavik.accountkit.internal.AccountKit#session"};

    /**
     * What a new process starts with, where the tests share one JVM and its static state (run
     * before the Application is created): the app's singletons anew, ARouter, a new default EventBus; the
     * lifecycle library's process-wide start runs again (its provider's), and ProcessLifecycleOwner
     * counts and holds nothing of the last test.
     */
    private static void newProcess() {
        try {
            for (String name : LAZY) {
                String[] parts = name.split("#");
                Field state = parts.length == 1 ? selfField(Class.forName(name)) : field(Class.forName(parts[0]), parts[1]);
                state.set(null, state.getType() == boolean.class ? (Object) false
                        : state.getType().isPrimitive() ? (Object) 0 : null);
            }
            for (String name : EAGER) {
                String[] parts = name.split("#");
                Field state = parts.length == 1 ? selfField(Class.forName(name)) : field(Class.forName(parts[0]), parts[1]);
                java.lang.reflect.Constructor<?> make = state.getType().getDeclaredConstructor();
                make.setAccessible(true);
                state.set(null, make.newInstance());
            }
            // ARouter: the app's RouterInit starts it again with the new Application
            java.lang.reflect.Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            for (Class<?> router : new Class<?>[]{ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
                field(router, "hasInit").setBoolean(null, false);
            }
            field(EventBus.class, "defaultInstance").set(null, null);
            io.agora.rtc.RtcEngine.destroy(); // the last process's engines leave their channels
            ((AtomicBoolean) field(Class.forName("android.arch.lifecycle.LifecycleDispatcher"), "sInitialized").get(null)).set(false);
            ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            field(ProcessLifecycleOwner.class, "mStartedCounter").setInt(process, 0);
            field(ProcessLifecycleOwner.class, "mResumedCounter").setInt(process, 0);
            field(ProcessLifecycleOwner.class, "mPauseSent").setBoolean(process, true);
            field(ProcessLifecycleOwner.class, "mStopSent").setBoolean(process, true);
            field(ProcessLifecycleOwner.class, "mRegistry").set(process, new LifecycleRegistry(process));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The static field of a singleton class that holds its one instance. */
    private static Field selfField(Class<?> singleton) {
        for (Field candidate : singleton.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(candidate.getModifiers()) && candidate.getType() == singleton) {
                candidate.setAccessible(true);
                return candidate;
            }
        }
        throw new AssertionError("no instance field in " + singleton);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app started before this start is not the splash's
        }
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
        mainController = Robolectric.buildActivity(WelretraActivity.class, next).setup();
        main = mainController.get();
        // the main screen's start fetches the config; the chat's menu and other pages read it from there
        KitFlow.waitFor(() -> app.getUserConfig().getConfig().map(config -> config.getCode() == 0).onErrorReturnItem(false).blockingFirst());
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
        mine.getView().findViewById(R.id.login).performClick();
        KitFlow flow = new KitFlow();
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

    private static int accounts;

    /** A new mobile account of a number no other test takes, logged in from the mine tab; its uid. */
    public long login() {
        return login(String.valueOf(3009000000L + accounts++));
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

    /** Taps the view that holds text (its nearest clickable ancestor), as a user's finger does. */
    public static void tap(android.view.View root, String text) {
        android.view.View view = KitFlow.findText(root, text);
        for (int row = 0; view == null && row < 64; row++) {
            // a list's row below the screen: the user scrolls down to it
            scrollLists(root, row);
            KitFlow.waitFor(() -> true);
            view = KitFlow.findText(root, text);
        }
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        KitFlow.waitFor(() -> true);
    }

    /**
     * The next start of cls that the app asked for (what it started before it, such as a guide or
     * the system's permission prompt, is passed over).
     */
    public static Intent started(Class<? extends Activity> cls) {
        Intent[] started = {null};
        KitFlow.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** The next screen of cls that the app started, created and shown as the system does. */
    public static <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, started(cls)).setup().get();
    }

    /** Opens a screen from the mine tab's menu row that shows text. */
    public <T extends Activity> T openFromMine(int text, Class<T> cls) {
        tap(tab(4).getView(), app.getString(text));
        return next(cls);
    }

    private static void scrollLists(android.view.View view, int row) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            ((android.support.v7.widget.RecyclerView) view).scrollToPosition(row);
        } else if (view instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) view).setSelection(row);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                scrollLists(((android.view.ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    /** The settings' log-out row, reached from the mine tab. */
    public void logout() {
        SettingActivity settings = openFromMine(R.string.system_setting, SettingActivity.class);
        tap(settings.getWindow().getDecorView(), app.getString(R.string.setting_logout));
        KitFlow.waitFor(() -> !sessions.isLoggedIn());
    }
}
