/*
 * Compares language codes and returns a Context whose resources use a given language. wrapContext
 * tries three approaches in turn, moving to the next on any exception. On API 24 and above it
 * builds a configuration context with a locale list. On API 17 and above it builds a plain
 * configuration context. Otherwise it updates the configuration in place. If every attempt fails,
 * the unchanged context is returned.
 */
package com.sytavik.accountkit.internal.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Both sides go through Locale's normalization, so a mixed-case argument still compares equal.
     */
    public static boolean isLanguage(Locale locale, String language) {
        return locale.getLanguage().equals(getLanguageCode(language));
    }

    /**
     * Locale lower-cases the language, so "EN" becomes "en".
     */
    public static String getLanguageCode(final String langCode) {
        return new Locale(langCode).getLanguage();
    }

    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * langCode sets only the language, with no country, so "en" yields a locale without a region.
     */
    public static Context wrapContext(String langCode, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return wrapContextApi24(langCode, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return wrapContextApi17(langCode, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            return updateLocaleLegacy(langCode, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Sets the locale and a layout direction that follows it, so right-to-left languages also flip
     * layouts. The returned context is new; the caller must use it in place of the original.
     */
    @TargetApi(17)
    private static Context wrapContextApi17(final String langCode, Context context) {
        Locale locale = new Locale(langCode);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        context = context.createConfigurationContext(configuration);
        return context;
    }

    /**
     * Also replaces the whole locale list with this one locale, so resources resolve against it
     * alone.
     */
    @TargetApi(24)
    private static Context wrapContextApi24(String langCode, Context context) {
        Locale locale = new Locale(langCode);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        configuration.setLayoutDirection(locale);
        context = context.createConfigurationContext(configuration);
        return context;
    }

    /**
     * Changes the Resources object in place instead of creating a context, so every holder of
     * these Resources sees the change. It returns the same context.
     */
    private static Context updateLocaleLegacy(String langCode, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = new Locale(langCode);
        configuration.setLayoutDirection(configuration.locale);
        resources.updateConfiguration(configuration, displayMetrics);
        return context;
    }
}
