/*
 * Reads an incoming link Uri built by LinkBuilder and opens it. Three reserved query parameters
 * carry the target user, the source module and an analytics tag. openRoute sends every other
 * parameter to ARouter as a typed extra, decoding each value from a JSON object with a type tag
 * "t" and a value "v". It then adds the route's intent flags from DeepLinkRouter, navigates, and
 * reports the open for module 0. matchesCurrentUser uses the route's loginRequired flag and the
 * SessionManager state to decide whether the link may open.
 */
package com.sytavik.welretra.link;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.AnalyticsApiKt;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkParams {
	private Context context;
	private Uri uri;

	public DeepLinkParams(Context context, Uri uri) {
		this.context = context;
		this.uri = uri;
	}

	/**
	 * Returns -1 when the parameter is missing, empty or not a number, so "abc" gives -1. Zero or
	 * negative numbers that parse are returned as they are.
	 */
	public long getLinkToUid() {
		// link_to_uid
		String value = uri.getQueryParameter("link_to_uid");
		if (TextUtils.isEmpty(value)) {
			return -1;
		} else {
			try {
				return Long.parseLong(value);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * Only 0 or 1 can come back. For example "5" gives 0, and "x" gives 0 after its stack trace is
	 * printed.
	 */
	public int getLinkFromModule() {
		// link_from_module
		String value = uri.getQueryParameter("link_from_module");
		if (TextUtils.isEmpty(value)) {
			return 0;
		} else {
			try {
				int module = Integer.parseInt(value);
				switch (module) {
					case 0:
					case 1:
						break;
					default:
						module = 0;
						break;
				}
				return module;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * An empty value is treated the same as a missing one and gives null.
	 */
	public String getLinkAnalytics() {
		// link_analytics
		String value = uri.getQueryParameter("link_analytics");
		if (TextUtils.isEmpty(value))
			return null;
		return value;
	}

	public void openRoute() {
		// The path serves both as the ARouter route and as the key into the DeepLinkRouter table.
		String path = uri.getPath();
		Postcard post = ARouter.getInstance().build(path);
		Set<String> names = uri.getQueryParameterNames();
		for (String name : names) {
			// The reserved parameters are read by the getters above and are not passed on as
			// extras.
			if ("link_to_uid".equals(name))
				continue;
			if ("link_from_module".equals(name))
				continue;
			if ("link_analytics".equals(name))
				continue;

			String value = uri.getQueryParameter(name);
			try {
				// A value of {"t":"l","v":42} becomes withLong(name, 42). An unknown type tag adds
				// nothing, and a missing "t" throws.
				JSONObject object = new JSONObject(value);
				String vType = object.getString("t");
				if ("s".equals(vType))
					post.withString(name, object.getString("v"));
				else if ("l".equals(vType))
					post.withLong(name, object.getLong("v"));
				else if ("i".equals(vType))
					post.withInt(name, object.getInt("v"));
				else if ("b".equals(vType))
					post.withBoolean(name, object.getBoolean("v"));
			} catch (JSONException e) {
				e.printStackTrace();
				// One undecodable parameter stops the whole open, with no navigation and no
				// analytics.
				return;
			}
		}
		DeepLinkRouter.RouteConfig route = DeepLinkRouter.getRoute(path);
		if (route != null && route.flags != 0) {
			int flags = post.getFlags();
			// The route flags are ORed onto whatever flags the postcard already has; for
			// /main/main this adds NEW_TASK and CLEAR_TOP.
			flags = flags | route.flags;
			post.withFlags(flags);
		}
		post.navigation(context);

		int module = this.getLinkFromModule();
		// A link_from_module of 1 skips the report. For module 0, pushOpen gets null when no
		// analytics tag was sent.
		if (0 != module) {
			return;
		}
		String analytics = this.getLinkAnalytics();
		AnalyticsApiKt.pushOpen(context, analytics);
	}

	/**
	 * Evaluates in order: a route that needs no login passes, a logged-out user fails, a link with
	 * no target uid passes, and otherwise the target uid must equal the current uid.
	 */
	public boolean matchesCurrentUser() {
		DeepLinkRouter.RouteConfig route = DeepLinkRouter.getRoute(uri.getPath());
		// Routes without loginRequired, and paths with no push route, open for everyone, logged in or not.
		if (route == null || !route.loginRequired) {
			Log.d("Link", "match : !login");
			return true; // 无需检查是否是登陆用户，保持离线可以开启页面的原则
		}
		if (!SessionManager.fromContext(context).isLoggedIn()) {
			Log.d("Link", "no match : !online.");
			return false; // 离线用户不准打开
		}
		long toUid = this.getLinkToUid();
		// -1 means the link names no recipient, so any logged-in user matches.
		if (-1 == toUid) {
			Log.d("Link", "match : no uid.");
			return true;
		}
		Log.d("Link", "match ? : to " + Long.toString(toUid) + ", me " + Long.toString(SessionManager.fromContext(context).getCurrentUid()));
		// For example, link_to_uid=77 opens only when the current uid is 77.
		return toUid == SessionManager.fromContext(context).getCurrentUid();
	}
}
