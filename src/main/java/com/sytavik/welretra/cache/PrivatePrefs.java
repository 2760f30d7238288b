/*
 * Reads and writes boolean flags in the "private_pref" store of whichever uid SessionManager
 * reports as current, so each account keeps its own values.
 */
package com.sytavik.welretra.cache;

import android.content.Context;

public class PrivatePrefs {
    public static boolean getPrivateBoolean(Context context, String name, boolean defaultValue) {
        return UserPrefs.getBooleanPref(context, SessionManager.fromContext(context).getCurrentUid(), "private_pref", name, defaultValue);
    }

    public static void putPrivateBoolean(Context context, String name, boolean value) {
        UserPrefs.putBooleanPref(context, SessionManager.fromContext(context).getCurrentUid(), "private_pref", name, value);
    }
}
