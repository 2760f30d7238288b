/*
 * Hands the LoginFactory a new Google or Facebook provider on each call, so no provider state is
 * shared between two logins.
 */
package com.sytavik.welretra.account;

import com.sytavik.accountkit.internal.thirdparty.LoginFactory;
import com.sytavik.accountkit.internal.thirdparty.LoginProvider;

public class SdkFactory implements LoginFactory {
	@Override
	public LoginProvider google() {
		return new GoogleLoginProvider();
	}

	@Override
	public LoginProvider facebook() {
		return new FacebookLoginProvider();
	}
}
