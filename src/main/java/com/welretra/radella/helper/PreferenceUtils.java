/*
 * Reads and writes String and int values in the app's default SharedPreferences. When a key is
 * absent, getters return the given default, or null for strings; setters commit synchronously and
 * return whether the write succeeded.
 */
package com.welretra.radella.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtils {

    private static final SharedPreferences getPrefs(Context context) {
        // Looked up on every call; this class caches nothing.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }


    public static String getString(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        String result = null;
        if(prefs != null) {
            result = prefs.getString(key, null);
        }
        return result;
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        // An empty key is refused with false; putInt has no such check.
        if(prefs != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit blocks the calling thread until the write is stored.
            return editor.commit();
        }

        return false;
    }

    public static int getInt(Context context, String key, int defVal) {
        SharedPreferences prefs = getPrefs(context);
        int result = defVal;
        if(prefs != null) {
            result = prefs.getInt(key, defVal);
        }
        return result;
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        }

        return false;
    }

}
