/*
 * Static helpers that read and write typed values in a preferences store named "<uid>_<prefKey>"
 * obtained from PreferenceHelper, so each uid keeps separate values under the same prefKey. Writes
 * go through commit and, like boolean reads, print and swallow any exception, while string and
 * long reads let exceptions through.
 */
package com.sytavik.welretra.cache;

import android.content.Context;

import com.sytavik.welretra.util.PreferenceHelper;

public class UserPrefs {
    /**
     * The key argument names the store and "text" is the entry, so uid 42 with key "note" reads
     * entry "text" in store "42_note".
     */
    public static String getTextPref(Context context, long uid, String key) {
        return getStringPref(context, uid, key, "text");
    }

    public static long getLongPref(Context context, long uid, String prefKey, String key, long defaultValue) {
        // Example: uid 42 with prefKey "user" opens store "42_user"; Long.MAX_VALUE gives
        // "9223372036854775807_user".
        return PreferenceHelper.getPrefs(context, Long.toString(uid) + "_" + prefKey).getLong(key, defaultValue);
    }

    public static String getStringPref(Context context, long uid, String prefKey, String key) {
        // A missing entry reads as an empty string, not null.
        return PreferenceHelper.getPrefs(context, Long.toString(uid) + "_" + prefKey).getString(key, "");
    }

    public static void putStringPref(Context context, long uid, String prefKey, String key, String value) {
        try {
            // commit writes synchronously before it returns.
            PreferenceHelper.getPrefs(context, Long.toString(uid) + "_" + prefKey).edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putLongPref(Context context, long uid, String prefKey, String key, long value) {
        try {
            PreferenceHelper.getPrefs(context, Long.toString(uid) + "_" + prefKey).edit().putLong(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBooleanPref(Context context, long uid, String prefKey, String key, boolean defaultValue) {
        try {
            return PreferenceHelper.getPrefs(context, Long.toString(uid) + "_" + prefKey).getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void putBooleanPref(Context context, long uid, String prefKey, String key, boolean value) {
        try {
            PreferenceHelper.getPrefs(context, Long.toString(uid) + "_" + prefKey).edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putTextPref(Context context, long uid, String key, String text) {
        putStringPref(context, uid, key, "text", text);
    }
}
