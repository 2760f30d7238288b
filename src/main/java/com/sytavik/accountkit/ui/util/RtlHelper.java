/*
 * Reports right-to-left only when LocaleUtil.isLanguage matches the shared session's language code
 * against Arabic; any other code returns false.
 */
package com.sytavik.accountkit.ui.util;

import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.AccountState;
import com.sytavik.accountkit.internal.util.LocaleUtil;

import java.util.Locale;

public class RtlHelper {

    public static boolean isRtl() {
        final AccountState state = AccountKit.getSession();
        final String countryCode = state.getLanguageCode();
        final Locale ar = new Locale("ar");
        if (LocaleUtil.isLanguage(ar,countryCode)){
            return true;
        }
        return false;
    }
}
