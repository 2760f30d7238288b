/*
 * Asks the input method service to show the soft keyboard for a view with SHOW_IMPLICIT, and
 * silently does nothing if the service is unavailable.
 */
package com.welretra.radella.helper

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    @JvmStatic
    fun showKeyboard(view: View) {
        view.context
            ?.getSystemService(Context.INPUT_METHOD_SERVICE)
            ?.let { it as? InputMethodManager }
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
