/*
 * Shows or hides the soft keyboard through the input method service.
 */
package com.sytavik.accountkit.internal.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil
{
	/**
	 * Acts only when the activity has a focused view, whose window token the hide call needs.
	 * HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) activity.getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Passes no flags; the request generally needs the view to hold focus to take effect.
	 */
	public static void showKeyboard(View view) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) view.getContext().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(view, 0);
		}
	}
}
