package com.sytavik.welretra;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.analytics.AppAnalytics;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.FileUploader;
import com.sytavik.welretra.api.GroupNotifyApi;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.api.WelretraContactDao;
import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.lib.notify.NotificationChannels;
import com.sytavik.welretra.qun.QunCache2;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.data.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app services joined the way WelretraApplication.onCreate/initModules joins them, for the
 * tests of this area until the Application itself is in the build (IM, publishing queue, router
 * and tracker are left out; they come with their own areas). The replacement servers run first.
 */
public class ServicesApp extends Application implements AppComponent,
        SessionManager.SessionListener, AppDataBase.DataBaseStateListener {

    public final List<Object> sessionEvents = new ArrayList<>();
    public LocaleController locales;
    private ExecutorPool executors;
    private AppDataBase database;
    private ConfigRepository config;
    private FileUploader uploader;
    private AppAnalytics analytics;
    private SessionManager sessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        ReplacementServers.start();
        // what the Facebook SDK's start-up provider does on a device; its service is not reached
        FacebookSdk.setExecutor(command -> { });
        FacebookSdk.sdkInitialize(this);
        // kept: getInstance() still holds the first test's instance. As in the Application, the
        // app's and the kit's activities are skipped (BaseActivity localizes its own context)
        locales = new LocaleController(this);
        registerActivityLifecycleCallbacks(locales);
        locales.ignorePackages("com.welretra", "com.sytavik").setUserLocale(LocaleManager.getLocale(this));
        AnalyticsLogger.init(this);

        ServiceLocator.setComponent(this);
        executors = new ExecutorPool();
        database = new AppDataBase(executors);
        database.init(this);
        database.setUserDataBaseStateListener(this);
        config = new ConfigRepository(this);
        uploader = new FileUploader();
        uploader.init(this);
        CacheRegistry.init(this);
        BriefUserInfoCache.getInstance().initialize(database.getCommonDb().briefUserInfoDao(), getAccountApi());
        analytics = new AppAnalytics();
        analytics.init(this);

        sessionManager = new SessionManager(this);
        sessionManager.setListener(this);
        sessionManager.initialize(this, LocaleManager.getLanguage2(this));
        QunCache2.getInstance().init(this, getAccountApi());
        NotificationChannels.createChannels(this);
    }

    @Override
    public void onSessionChanged(RoleSession session) {
        sessionEvents.add(session);
    }

    @Override
    public void onSessionCleared() {
        sessionEvents.add("cleared");
    }

    @Override
    public void onBeforeClose(long cid) {
        ServiceLocator.notifyBeforeClose(cid);
        QunCache2.getInstance().switchUser(null, cid);
    }

    @Override
    public void onAfterOpen(long cid) {
        ServiceLocator.notifyAfterOpen(cid);
        QunCache2.getInstance().switchUser(getDatabase().getUserDb(), cid);
    }

    @Override public Locale getLocale() { return Locale.getDefault(); }
    @Override public boolean isDebug() { return false; }
    @Override public ExecutorPool getExecutors() { return executors; }
    @Override public SessionManager getUserStore() { return sessionManager; }
    @Override public ConfigRepository getUserConfig() { return config; }
    @Override public AppDataBase getDatabase() { return database; }
    @Override public AppAnalytics getAnalytics() { return analytics; }
    @Override public WelretraApi getAccountApi() { return CacheRegistry.getPrimaryItem(); }
    @Override public WelretraContactDao getNotifyApi() { return null; }
    @Override public GroupNotifyApi getGroupNotifyApi() { return null; }
    @Override public FileUploader getFileUploader() { return uploader; }
}
