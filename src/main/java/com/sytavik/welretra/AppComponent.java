/*
 * Gives access from one object to application-wide services. These include the context, locale and
 * debug flag, shared executors, session and config stores, the database, analytics, and the
 * network clients for accounts, contacts, group notifications and file uploads.
 */
package com.sytavik.welretra;

import android.content.Context;

import com.sytavik.welretra.analytics.AppAnalytics;
import com.sytavik.welretra.api.FileUploader;
import com.sytavik.welretra.api.GroupNotifyApi;
import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.api.WelretraContactDao;
import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.db.AppDataBase;

import java.util.Locale;

public interface AppComponent {

    Context getApplicationContext();

    Locale getLocale();

    boolean isDebug();

    ExecutorPool getExecutors();

    SessionManager getUserStore();

    ConfigRepository getUserConfig();

    AppDataBase getDatabase();

    AppAnalytics getAnalytics();

    WelretraApi getAccountApi();

    WelretraContactDao getNotifyApi();

    GroupNotifyApi getGroupNotifyApi();

    FileUploader getFileUploader();
}
