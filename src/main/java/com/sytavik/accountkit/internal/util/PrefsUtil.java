/*
 * Stores strings and booleans in one private preferences file, always reached through the
 * application context so every caller shares it. Writes use commit, so they run synchronously and
 * report success.
 */
package com.sytavik.accountkit.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsUtil
{
	private final static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				"mena.accountkit.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key is absent; callers such as DeviceIdentity test the result with
	 * isEmpty.
	 */
	public static String getString(Context context, String name) {
		SharedPreferences sp = getPrefs(context);
		if (sp == null) {
			return null;
		}
		String value = sp.getString(name, null);
		return value;
	}

	/**
	 * Returns false for an empty name without writing. A null value removes the key, as the
	 * preferences editor defines.
	 */
	public static boolean putString(Context context, String name, String value) {
		SharedPreferences sp = getPrefs(context);
		if (sp == null) {
			return false;
		}
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(name, value);
		return editor.commit();
	}

	/**
	 * The value parameter is the default, returned when the key is absent.
	 */
	public static boolean getBoolean(Context context, String name, boolean value) {
		SharedPreferences sp = getPrefs(context);
		if (sp == null) {
			return value;
		}
		value = sp.getBoolean(name, value);
		return value;
	}

	/**
	 * Unlike putString, the name is not checked for emptiness.
	 */
	public static boolean putBoolean(Context context, String name, boolean value) {
		SharedPreferences sp = getPrefs(context);
		if (sp == null) {
			return false;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(name, value);
		return editor.commit();
	}
}
