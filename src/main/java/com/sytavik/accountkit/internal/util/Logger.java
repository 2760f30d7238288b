/*
 * Both methods have empty bodies, so every log call, including those in DeviceIdentity, has no
 * effect.
 */
package com.sytavik.accountkit.internal.util;

public class Logger
{
	// Logging is disabled.
	public static void logObject(String tag, Object object) {
	}

	public static void logString(String tag, String msg) {
	}
}
