/*
 * Returns the access token text of the current AccountKit account, or an empty string when
 * AccountKit reports no current account.
 */
package com.sytavik.welretra.account;

import com.sytavik.accountkit.internal.AccountKit;
import com.sytavik.accountkit.internal.request.Account;

public class AccountUtils {
  public static String getAccessToken() {
    Account account = AccountKit.getCurrentToken();
    if (null == account)
      return "";
    else
      return account.getAccessToken().getToken();
  }
}
