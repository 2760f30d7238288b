/*
 * Wraps a context in an ar or en configuration that matches the stored app language.
 */
package com.sytavik.welretra.util;

import android.content.Context;

public class LocaleContextUtils {

    public static Context localize(Context context) {
        final boolean isArabic = ArabicUtils.isArabic(context);
        return isArabic ? LocaleManager.wrapContext("ar", context) :
                LocaleManager.wrapContext("en", context);
    }
}
