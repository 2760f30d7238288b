/*
 * Prepends a left-to-right mark to non-empty text, but only when the UI is right-to-left;
 * otherwise the text is returned unchanged.
 */
package com.sytavik.accountkit.internal.util;

import android.text.TextUtils;

import com.sytavik.accountkit.ui.util.RtlHelper;

public class BidiUtil
{
	public static String applyBidi(String text) {
		if (!RtlHelper.isRtl()) {
			return text;
		}
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		// Prefix the text with a left-to-right mark.
		text = "\u200E" + text;
		return text;
	}
}
