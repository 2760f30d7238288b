/*
 * Shows short toasts from a string or a resource id and forces right-to-left layout on the toast
 * view when the session language matches Arabic, the same test RtlHelper.isRtl makes.
 */
package com.sytavik.accountkit.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.AccountState;
import com.sytavik.accountkit.internal.util.LocaleUtil;

import java.util.Locale;

public class ToastHelper {
  public static void showToast(Activity activity, int resId) {
    showToast(activity, activity.getResources().getString(resId));
  }

  public static void showToast(Activity activity, String message) {
    final Context context = activity;
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

    final AccountState state = AccountKit.getSession();
    final String countryCode = state.getLanguageCode();
    final Locale ar = new Locale("ar");
    final View toastView = toast.getView();
    // getView() can return null for plain text toasts on newer Android versions, so the direction
    // is set only when a view exists.
    if (toastView != null && LocaleUtil.isLanguage(ar,countryCode)){
      toastView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    toast.show();
  }
}
