/*
 * Groups a MenaUser with a token string, empty by default, and a Session reference that stays null
 * until it is assigned.
 */
package com.sytavik.welretra.account;

import com.sytavik.accountkit.common.MenaUser;
import com.sytavik.accountkit.internal.request.Session;

public class AccountHolder {
	public MenaUser user;
	public String token = "";
	public Session session = null;
}
