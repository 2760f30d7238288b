/*
 * Sets up process-wide services and hands them out through the AppComponent getters. In every
 * process, onCreate captures the system locale, installs the locale and activity-count callbacks,
 * and sets up analytics, the RxJava error handler and routing. It goes on to Kochava and
 * initModules only when ProcessUtils.isOtherProcess is false, so elsewhere the service fields stay
 * null and their getters return null. It also listens to the session manager and database, moving
 * IM, contact, group and post state to the user being opened.
 */
package com.welretra.radella;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.sytavik.accountkit.MenaAccountKit;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.ExecutorPool;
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
import com.sytavik.welretra.lib.RouterInit;
import com.sytavik.welretra.lib.notify.NotificationChannels;
import com.sytavik.welretra.lib.ui.SimpleActivityCallbacks;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.userinfo.BriefUserInfoCache;
import com.sytavik.welretra.util.LocaleController;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.common.AutoDisposeConfig;
import com.welretra.radella.data.ServiceLocator;
import com.welretra.radella.helper.ChatDataProvider;
import com.welretra.radella.helper.ProcessUtils;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.kochava.KochavaInitializer;

import java.util.Locale;

public class WelretraApplication extends MultiDexApplication implements AppComponent,
        AppDataBase.DataBaseStateListener, SessionManager.SessionListener {
    /**
     * These fields are assigned only by initModules and its helpers, and the getters return them
     * as they are.
     */
    SessionManager sessionManager;
    AppDataBase database;

    ExecutorPool userCache;
    ImManager imManager;
    ConfigRepository accountManager;
    FileUploader appConfig;
    AppAnalytics analytics;
    /**
     * Number of live WelretraActivity instances, kept by the callbacks in onCreate.
     */
    private int activeActivityCount = 0;
    /**
     * Locale captured in onCreate before the locale controller is set up; getLocale returns this
     * value.
     */
    private Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();

        // On Android N and later the first entry of the default locale list is used, and on older
        // versions the default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        registerActivityLifecycleCallbacks(new LocaleController(this));
        // Packages starting with the first two segments of this class's package or of
        // MenaAccountKit's are passed to ignorePackages, e.g. "com.welretra" for this class. The
        // user locale comes from LocaleManager.
        LocaleController.getInstance()
                .ignorePackages(getPackagePrefix(this.getClass(), 2), getPackagePrefix(MenaAccountKit.class, 2))
                .setUserLocale(LocaleManager.getLocale(this));
        registerActivityLifecycleCallbacks(new SimpleActivityCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                // Only the exact WelretraActivity class is counted, not subclasses. isDebug is true
                // while at least one instance exists.
                if (activity.getClass().equals(WelretraActivity.class)) activeActivityCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (activity.getClass().equals(WelretraActivity.class)) activeActivityCount--;
            }
        });

        AnalyticsLogger.init(this);
        initRxErrorHandler();
        AutoDisposeConfig.init();
        RouterInit.init(this);

        // The steps below run only when ProcessUtils.isOtherProcess is false.
        if (ProcessUtils.isOtherProcess(this)) return;
        KochavaInitializer.initialize(WelretraApplication.this);
        initModules();
    }

    @Override
    public AppAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    /**
     * Examples: "com.welretra.radella" with 2 gives "com.welretra". Asking for as many segments as
     * exist, or more, returns the full name. Fewer than 1, or a null class, returns "".
     */
    private static String getPackagePrefix(Class<?> clazz, int segments) {
        if (segments < 1 || clazz == null) {
            return "";
        }
        String name = clazz.getPackage().getName();
        String[] split = name.split("\\.");
        if (segments >= split.length) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < segments; i++) {
            sb.append(split[i]).append('.');
        }
        // Removes the dot appended after the last kept segment.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void initSessionManager() {
        sessionManager = new SessionManager(this);
        // The listener is set before initialize, so session callbacks fired during it reach this
        // class.
        sessionManager.setListener(this);
        sessionManager.initialize(this,
                LocaleManager.getLanguage(this));
    }

    private void initRxErrorHandler() {
    	// Every throwable passed to this handler is logged by logUnhandledError.
    	io.reactivex.plugins.RxJavaPlugins.setErrorHandler(error -> 
    		logUnhandledError(error));
    }

    @Override
    public AppDataBase getDatabase() {
        return database;
    }

    private static void logUnhandledError(Throwable error) {
        Log.w("WelretraApplication", "Unhandled reactive stream error", error);
    }

    @Override
    public SessionManager getUserStore() {
        return sessionManager;
    }

    @Override
    public ExecutorPool getExecutors() {
        return userCache;
    }

    @Override
    public WelretraApi getAccountApi() {
        // Read from CacheRegistry on each call rather than kept in a field.
        return CacheRegistry.getPrimaryItem();
    }

    @Override
    public WelretraContactDao getNotifyApi() {
        return ContactManager.getInstance();
    }

    @Override
    public GroupNotifyApi getGroupNotifyApi() {
        return imManager;
    }

    @Override
    public FileUploader getFileUploader() {
        return appConfig;
    }

    @Override
    public ConfigRepository getUserConfig() {
        return accountManager;
    }

    private void initModules() {
        // The component goes to ServiceLocator first. Core services, the session manager and IM
        // are then set up in that order, followed by the notification channels.
        ServiceLocator.setComponent(this);

        initCoreServices();

        initSessionManager();
        initImAndPush();
        NotificationChannels.createChannels(this);
    }

    private void initCoreServices() {
        userCache = new ExecutorPool();
        database = new AppDataBase(userCache);
        database.init(this);
        database.setUserDataBaseStateListener(this);
        accountManager = new ConfigRepository(this);
        appConfig = new FileUploader();
        appConfig.init(this);
        // Must run before the BriefUserInfoCache and QunCache setup, which both take getAccountApi
        // from CacheRegistry.
        CacheRegistry.init(this);
        PostPublishManager.setApplication(this);

        BriefUserInfoCache.getInstance()
                .initialize(database.getCommonDb().briefUserInfoDao(), getAccountApi());
        analytics = new AppAnalytics();
        analytics.init(this);
    }

    private void syncImUser(long cid) {
        ContactManager.getInstance().switchUser(cid);
    }

    private void initImAndPush() {
        imManager = ImManager.getInstance();
        imManager.init(this);
        QunCache.getInstance().init(this, getAccountApi());
        imManager.setCallback(new ChatDataProvider());
    }

    @Override
    public void onSessionChanged(RoleSession session) {
        long cid;
        String nickname;
        String easemobpassword;
        // A null session falls back to the stored current uid, with an empty nickname and
        // password.
        if (session != null) {
            cid = session.role.id;
            nickname = session.role.nickname;
            easemobpassword = session.role.easemobpassword;
        } else {
            cid = getUserStore().getCurrentUid();
            nickname = "";
            easemobpassword = "";
        }
        // TextUtils.isEmpty is also true for null, so a null password from the role becomes an
        // empty string before sendNotify.
        if (TextUtils.isEmpty(easemobpassword)) easemobpassword = "";
        getGroupNotifyApi().sendNotify(cid, easemobpassword, nickname);

        // The contact manager switches to the same uid after the notify call.
        syncImUser(cid);
    }

    @Override
    public void onSessionCleared() {
        getGroupNotifyApi().clear();
        getNotifyApi().clearContacts();
    }

    /**
     * Before the user database closes, the dependent parts are told about uid cid, and QunCache is
     * given no database; onAfterOpen mirrors this with the opened user database.
     */
    @Override
    public void onBeforeClose(long cid) {
        ServiceLocator.notifyBeforeClose(cid);
        PostPublishManager.getInstance().onBeforeClose(cid);
        QunCache.getInstance().switchUser(null, cid);
    }

    @Override
    public void onAfterOpen(long cid) {
        ServiceLocator.notifyAfterOpen(cid);
        PostPublishManager.getInstance().onAfterOpen(cid);
        QunCache.getInstance().switchUser(getDatabase().getUserDb(), cid);
    }

    @Override
    public boolean isDebug() {
        return activeActivityCount > 0;
    }

}
