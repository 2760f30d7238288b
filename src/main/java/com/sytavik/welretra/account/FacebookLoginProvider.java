/*
 * Drives a Facebook login through a hidden LoginButton and reports the outcome to the
 * AbstractLoginProvider callbacks. startLogin must run first: it creates the button, attaches it
 * to the given root view and registers a callback that turns a success into a map holding the user
 * id and token. setCallback then stores the caller's callback and clicks the button to begin the
 * login. Activity results reach the Facebook CallbackManager only while a callback is set, so
 * results arriving at other times are left for other handlers.
 */
package com.sytavik.welretra.account;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.internal.thirdparty.AbstractLoginProvider;

import java.util.HashMap;
import java.util.Map;

public class FacebookLoginProvider extends AbstractLoginProvider {
	protected CallbackManager callbackManager;
	protected LoginButton loginButton;

	public FacebookLoginProvider() {
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void startLogin(FragmentActivity fragment, View root) {
		loginButton = new LoginButton(fragment);
		// Kept invisible because it is only clicked from code, never by the user.
		loginButton.setVisibility(View.INVISIBLE);
		((ViewGroup)root).addView(loginButton);
		loginButton.setReadPermissions("user_friends");

		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Map<String, Object> params = new HashMap<>();
				params.put("id", loginResult.getAccessToken().getUserId());
				params.put("token", loginResult.getAccessToken().getToken());

				FacebookLoginProvider.this.onSuccess(params);
			}

			@Override
			public void onCancel() {
				FacebookLoginProvider.this.onCancel();
			}

			@Override
			public void onError(FacebookException exception) {
				FacebookLoginProvider.this.onError(exception.toString());
			}
		});
	}

	@Override
	public void setCallback(Callback<Map<String, Object>> callback) {
		super.setCallback(callback);
		// Logging out first means the click below starts a new login instead of acting on an
		// already signed-in session.
		LoginManager.getInstance().logOut();
		loginButton.performClick();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (hasCallback())
			return callbackManager.onActivityResult(requestCode, resultCode, data);
		else
			return false;
	}
}
