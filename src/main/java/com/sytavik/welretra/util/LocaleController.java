/*
 * Chooses the app locale and applies it to Locale.setDefault and to resource configurations. A
 * locale the user picked is stored in shared preferences and wins. Otherwise English is used,
 * unless English equals the system locale, in which case the system locale is used. The
 * constructor applies the result to the application, and as an activity lifecycle callback it
 * reapplies it to each new activity outside ignored packages. The first instance is kept static.
 */
package com.sytavik.welretra.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LocaleController implements Application.ActivityLifecycleCallbacks {

    private Application application;

    private static final String PREF_NAME = "user-custom-localization";

    /**
     * Goes through the application context when there is one, so every caller reads the same
     * preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        return app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null locale clears all keys, so loadLocale returns null and the fallback or system locale
     * is used again.
     */
    private static void saveLocale(Locale locale, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (locale != null) {
            editor.putString("LanguageKey", locale.getLanguage());
            editor.putString("CountryKey", locale.getCountry());
            editor.putString("VariantKey", locale.getVariant());
        } else {
            editor.clear();
        }
        editor.apply();
    }

    private static Locale loadLocale(Context context) {
        final SharedPreferences prefs = prefs(context);
        final String language = prefs.getString("LanguageKey", null);
        if (TextUtils.isEmpty(language))
            return null;
        final String country = prefs.getString("CountryKey", null);
        final String variant = prefs.getString("VariantKey", null);
        return new Locale(language, country, variant);
    }

    /**
     * A later instance takes systemLocale from the first, because Locale.getDefault may already
     * return the locale the first one set. The English fallback is dropped only when it equals the
     * system locale exactly in language, country and variant.
     */
    public LocaleController(Application application) {

        if (instance == null) {
            instance = this;
        } else {
            systemLocale = instance.systemLocale;
        }

        if (fallbackLocale != null && fallbackLocale.equals(systemLocale))
            fallbackLocale = null;

        this.application = application;

        applyDefaultLocale();

        updateContextLocale(this.application);
    }

    private Locale userLocale = null;
    private Locale resolveLocale() {

        Locale locale;
        locale = getUserLocale();
        if (locale == null) {
            locale = fallbackLocale == null ? systemLocale : fallbackLocale;
        }
        return locale;
    }

    private Locale fallbackLocale = Locale.ENGLISH;

    /**
     * Default locale for fallback
     */
    private Locale systemLocale = Locale.getDefault();

    private boolean userSelected = false;

    /**
     * Preferences are read at most once; after that, or after setUserLocale, the in-memory value
     * is returned.
     */
    private Locale getUserLocale() {

        // attempt to load from preferences
        if (!userSelected) {
            userSelected = true;
            userLocale = loadLocale(application);
        }
        return userLocale;
    }

    /**
     * Holds 0 before the first apply, then 2 or 1 as set in applyDefaultLocale.
     */
    private int layoutDirection = 0;

    private void applyDefaultLocale() {

        final Locale locale = resolveLocale();
        // 2: the system locale is in use, 1: another locale is in use
        final int layoutDir = (locale.equals(systemLocale)) ? 2 : 1;

        int lastDirection = layoutDirection;
        layoutDirection = layoutDir;

        if (lastDirection == 0 && 2 == layoutDirection) {
            // first run with the system locale, so don't override default
            return;
        }

        Locale.setDefault(locale);
    }

    /**
     * Saves before applying, so the choice survives restarts. Only the application resources are
     * updated here; activities pick the locale up when they are created.
     */
    public void setUserLocale(Locale locale) {

        userSelected = true;
        userLocale = locale;

        saveLocale(locale, application);

        applyDefaultLocale();

        updateContextLocale(application);
    }

    /**
     * Changes the context's own Configuration object and pushes it back with updateConfiguration.
     * setLayoutDirection makes an Arabic locale lay out right to left.
     */
    public void updateContextLocale(Context context) {

        Locale locale = resolveLocale();

        Resources res = context.getResources();

        Configuration config = res.getConfiguration();

        if (2 == layoutDirection && locale.equals(config.locale)) {
            // system locale in use and already applied, nothing to override
            return;
        }

        config.locale = locale;
        config.setLayoutDirection(locale);

        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private static LocaleController instance = null;

    public static LocaleController getInstance() {
        return instance;
    }


    private ArrayList<String> ignoredPackages = new ArrayList<>(1);
    /**
     * Entries are package-name prefixes; the method returns this for chaining.
     */
    public LocaleController ignorePackages(String... packages) {
        this.ignoredPackages.addAll(Arrays.asList(packages));
        return this;
    }

    private boolean isIgnored(String pkg) {
        for (String s : ignoredPackages) {
            if (pkg.startsWith(s))
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        final String pkg = activity.getClass().getPackage().getName();
        if (isIgnored(pkg)) {
            return;
        }
        updateContextLocale(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
