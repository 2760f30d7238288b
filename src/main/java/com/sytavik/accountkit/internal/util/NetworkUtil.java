/*
 * Uses the connectivity service's active network to report whether it is connected or whether it
 * is a mobile connection.
 */
package com.sytavik.accountkit.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
	/**
	 * Returns false when there is no service or no active network, and for Wi-Fi or any type other
	 * than TYPE_MOBILE. Only the type is compared.
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return false;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Uses isConnected, so a network that exists but is still connecting counts as false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}
}
