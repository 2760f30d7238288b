/*
 * Static helpers over SharedPreferences: the int getter and setter use the default preferences of
 * the application context, and getPrefs opens a named file in private mode.
 */
package com.sytavik.welretra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private static final SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static final SharedPreferences getPrefs(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = getDefaultPrefs(context);
        // When no preferences object is returned, the getter falls back to defValue and the setter
        // reports false.
        if (sp != null) {
            return sp.getInt(key, defValue);
        }
        return defValue;
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences sp = getDefaultPrefs(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            // commit writes synchronously and returns whether the write succeeded, so the calling
            // thread waits on storage.
            return editor.commit();
        }
        return false;
    }
}
