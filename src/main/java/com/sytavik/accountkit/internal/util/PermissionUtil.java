/*
 * Uses checkCallingOrSelfPermission, which also grants the permission when a calling process holds
 * it during IPC.
 */
package com.sytavik.accountkit.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil
{
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) ==
				PackageManager.PERMISSION_GRANTED;
	}
}
