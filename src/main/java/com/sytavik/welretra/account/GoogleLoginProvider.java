/*
 * Runs Google Sign-In through Play Services and reports the user id and id token to the
 * AbstractLoginProvider callbacks. startLogin remembers the activity and prepares the sign-in
 * client. setCallback relies on that stored activity: it stores the callback and launches the
 * sign-in screen with request code 125. onActivityResult accepts only that code, and only while a
 * callback is set, and turns the returned account, or any failure, into onSuccess or onError.
 */
package com.sytavik.welretra.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.internal.thirdparty.AbstractLoginProvider;
import com.sytavik.accountkit.ui.util.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class GoogleLoginProvider extends AbstractLoginProvider {
	private FragmentActivity fragment;
	private GoogleSignInClient signInClient;

	@Override
	public void startLogin(FragmentActivity fragment, View root) {
		this.fragment = fragment;

		if (!isPlayServicesAvailable(fragment))
			return;

		ensureSignInClient();
	}

	/**
	 * Builds the client once and reuses it after that. The options ask for the account id and for
	 * an id token issued for the server client id resource.
	 */
	private void ensureSignInClient() {
		if (null != signInClient)
			return;

		String tokenId = fragment.getString(R.string.google_server_client_id);
		GoogleSignInOptions gso =
				new GoogleSignInOptions.Builder()
				.requestId()
				.requestIdToken(tokenId)
				.build();

		signInClient = GoogleSignIn.getClient(fragment, gso);
	}

	@Override
	public void setCallback(Callback<Map<String, Object>> callback) {
		// Unlike the silent check in startLogin, this one shows the user a fix-up dialog or a
		// toast when Play Services is unavailable.
		if (!checkPlayServices(fragment))
			return;

		ensureSignInClient();
		super.setCallback(callback);
		Intent signInIntent = signInClient.getSignInIntent();
		fragment.startActivityForResult(signInIntent, 125);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!hasCallback())
			return false;

		if (requestCode != 125)
			return false;

		try {
			// getResult throws ApiException when sign-in failed, and the catch below turns that
			// into an error message.
			GoogleSignInAccount acct = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
			Map<String, Object> params = new HashMap<>();
			params.put("id", acct.getId());
			params.put("token", acct.getIdToken());
			onSuccess(params);
		} catch(Exception exp) {
			String error = exp.getMessage();
			// With an empty exception message the error is just the login-failure string;
			// otherwise the message follows that string after a comma.
			if (TextUtils.isEmpty(error))
				error = fragment.getString(R.string.mena_accountkit_login_fail);
			else
				error = fragment.getString(R.string.mena_accountkit_login_fail) + "," + error;

			onError(error);
		}
		// Returns true even after an error, because a result with code 125 is consumed here either
		// way.
		return true;
	}

	public static boolean isPlayServicesAvailable(Context context) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int ok = googleAPI.isGooglePlayServicesAvailable(context);
		// 0 is ConnectionResult.SUCCESS, so any other status counts as unavailable.
		return ok == 0;
	}

	public static boolean checkPlayServices(Activity activity) {
		final int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(activity);
		if (result != 0) {
			// Both branches report unavailability as false; only a resolvable status gets the
			// dialog, started with request code 2404.
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				ToastHelper.showToast(activity, googleAPI.getErrorString(result));
			}
			return false;
		}
		return true;
	}
}
