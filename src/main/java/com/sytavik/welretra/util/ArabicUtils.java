/*
 * True when the stored app language resolves to Arabic, code 2.
 */
package com.sytavik.welretra.util;

import android.content.Context;

public class ArabicUtils {
    public static boolean isArabic(Context context) {
        return LocaleManager.getLanguage(context) == 2;
    }
}
