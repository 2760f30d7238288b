/*
 * Reads the locale from the application, which must implement AppComponent for the cast to
 * succeed.
 */
package com.sytavik.welretra.util;

import android.content.Context;

import com.sytavik.welretra.AppComponent;

import java.util.Locale;

public class LocaleProvider {

    public static Locale getAppLocale(Context context) {
        return ((AppComponent) context.getApplicationContext()).getLocale();
    }
}
