/*
 * Stores the app language as an int in preferences and resolves every read and write to 1
 * (English) or 2 (Arabic). Other helpers turn that value into a code or a Locale, wrap a Context
 * in a configuration for a language using the mechanism of each API level, and test whether a name
 * starts with a letter.
 */
package com.sytavik.welretra.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sytavik.welretra.cache.SessionManager;

import java.util.Locale;

public class LocaleManager {

    /**
     * Resolved before storing, so 0 and unknown values never reach the preference. For example, 0
     * with an Arabic app locale stores 2, and 7 stores 1.
     */
    private static void persistLanguage(Context context, int type) {
        type = resolveLanguage(context, type);
        PreferenceHelper.putInt(context, "welretra_lang_0511", type);
    }

    public static void setLanguage(Context context, int type) {
        persistLanguage(context, type);
        // The account is updated with the stored, resolved value.
        SessionManager.fromContext(context).updateAccount(getLanguage(context));
    }

    private static int resolveLanguage(Context context, int type) {
        int lang = type;
        switch (type) {
            case 1:
            case 2:
                break;
            case 0: {
                // follow the app locale
                boolean arabic = isLanguage(LocaleProvider.getAppLocale(context), "ar");
                lang = arabic ? 2 : 1;
                break;
            }
            default: {
                // not supported, force english now
                lang = 1;
                break;
            }
        }
        return lang;
    }

    public static int getLanguage(Context context) {
        // read from shared preferences; the flavor check always picks 1
        int type = PreferenceHelper.getInt(context, "welretra_lang_0511", "meelan".equals("meelan") ? 1 : 0);
        return resolveLanguage(context, type);
    }

    public static boolean isLanguage(Locale locale, String lang) {
        // Passing lang through Locale normalizes it the same way locale.getLanguage() is, so both
        // codes compare in the same form.
        return locale.getLanguage().equals(languageOf(lang));
    }

    public static String languageOf(String lang) {
        return new Locale(lang).getLanguage();
    }

    public static String getLanguageCode(Context context) {
        return getLanguage(context) == 2 ?
                "ar" : "en";
    }

    /**
     * Any value other than 2 gives Locale.ENGLISH.
     */
    public static Locale getLocale(Context context) {
        return getLanguage(context) != 2 ?
                Locale.ENGLISH : new Locale("ar");
    }

    /**
     * Every branch also changes the process default locale, through LocaleList.setDefault on API
     * 24 and later and through Locale.setDefault otherwise.
     */
    public static Context wrapContext(final String language, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return wrapContextApi24(language, context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return wrapContextApi17(language, context);
        } else {
            return wrapContextLegacy(language, context);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context wrapContextApi24(final String language, Context context) {
        final Locale locale = new Locale(language);
        Configuration conf = context.getResources().getConfiguration();
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        LocaleList list = new LocaleList(locale);
        LocaleList.setDefault(list);
        conf.setLocales(list);
        return context.createConfigurationContext(conf);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Context wrapContextApi17(final String language, Context context) {
        final Locale locale = new Locale(language);
        Configuration conf = context.getResources().getConfiguration();
        conf.setLocale(locale);
        conf.setLayoutDirection(locale);
        // update locale
        Locale.setDefault(locale);
        return context.createConfigurationContext(conf);
    }

    /**
     * Below API 17 the existing resources are updated in place and the same context is returned.
     */
    private static Context wrapContextLegacy(final String language, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = new Locale(language);
        Locale.setDefault(conf.locale);
        resources.updateConfiguration(conf, metrics);
        return context;
    }

    /**
     * Lowercases first so that A-Z counts too; characters from U+0627 through U+064A also count.
     * Null or empty input gives false.
     */
    public static boolean startsWithLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        final char c = name.toLowerCase().charAt(0);
        return (c >= 'a' && c <= 'z') || (c >= '\u0627' && c <= '\u064a');
    }

}
