/*
 * Looks up a string by resource id; an unknown id makes Resources throw NotFoundException.
 */
package com.sytavik.accountkit.internal.util;

import android.content.Context;

public class ResourceUtil
{
	public static String getResourceString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
