/*
 * Holds a fixed table from link paths to a RouteConfig: whether login is needed, extra intent
 * flags, and the parser for a push action's JSON extra. Push payloads flow through
 * intentFromExtras, then intentFromJson, then buildIntent. buildIntent asks LinkBuilder.fromJson
 * for a Uri and falls back to the home Uri when the action is rejected. The result is always an
 * ACTION_VIEW intent carrying that Uri.
 */
package com.sytavik.welretra.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sytavik.welretra.protocol.model.AnalyticsApiKt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeepLinkRouter {
	// 路由 + 静态配置
	public static class RouteConfig {
		public boolean loginRequired; // 离线用户不应该打开的页面——也就是所谓的本人页面！
		/**
		 * Intent flags that DeepLinkParams.openRoute ORs onto the ARouter postcard; 0 adds
		 * nothing.
		 */
		public int flags;
		/**
		 * Checks a push action's JSON extra and copies its fields into the LinkBuilder; returning
		 * false rejects the action.
		 */
		public RouteParsers.RouteParser parser;
	}
	/**
	 * Filled once in the static block and only read after that; the keys are Uri paths that begin
	 * with '/'.
	 */
	private static Map<String, RouteConfig> routes;

	static {
		// Ten routes are set here. Four need login, all of them under /notice or /im, and only
		// /main/main and /im/chat carry flags.
		routes = new HashMap<>();
		RouteConfig route;

		route = new RouteConfig();
		route.loginRequired = false;
		route.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
		route.parser = new RouteParsers.HomeParser();
		routes.put("/main/main", route);


		route = new RouteConfig();
		route.loginRequired = false;
		route.flags = 0;
		route.parser = new RouteParsers.UserParser();
		routes.put("/user/main", route);

		route = new RouteConfig();
		route.loginRequired = false;
		route.flags = 0;
		route.parser = new RouteParsers.PostParser();
		routes.put("/post/detail", route);

		route = new RouteConfig();
		route.loginRequired = true;
		route.flags = 0;
		route.parser = new RouteParsers.NoticeParser();
		routes.put("/notice/notice", route);

		route = new RouteConfig();
		route.loginRequired = true;
		route.flags = 0;
		route.parser = new RouteParsers.FansParser(); // inspect the "new fans" & update
		routes.put("/notice/friend", route);

		route = new RouteConfig();
		route.loginRequired = true;
		route.flags = 0;
		route.parser = new RouteParsers.AlwaysParser();
		routes.put("/notice/rewardsactivity", route);

		route = new RouteConfig();
		route.loginRequired = true;
		route.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
		route.parser = new RouteParsers.ChatParser();
		routes.put("/im/chat", route);

		route = new RouteConfig();
		route.loginRequired = false;
		route.flags = 0;
		route.parser = new RouteParsers.WebParser();
		routes.put("/web/op", route);

		route = new RouteConfig();
		route.loginRequired = false;
		route.flags = 0;
		route.parser = new RouteParsers.TopicParser();
		routes.put("/topic/detail", route);

		route = new RouteConfig();
		route.loginRequired = false;
		route.flags = 0;
		route.parser = new RouteParsers.MusicParser();
		routes.put("/music/detail", route);
	}

	/**
	 * Returns null for a path not in the table, which callers treat as having no configuration.
	 */
	public static RouteConfig getRoute(String path) {
		return routes.get(path);
	}

	/**
	 * Writes tab 0 and subtab 0 directly as int extras, so this Uri does not pass through
	 * HomeParser.
	 */
	public static Uri buildHomeUri() {
		LinkBuilder linkTo = LinkBuilder.forPath("/main/main");
		linkTo.putInt("tab", 0).putInt("subtab", 0);
		return linkTo.build();
	}

	/**
	 * Parses the "menamobile" extra as JSON. Returns null when there are no extras, the string is
	 * empty, or parsing fails.
	 */
	public static Intent intentFromExtras(Context context, Intent intent) {
		Intent newIntent;
		try {
			if (null != intent.getExtras()) {
				String content = intent.getExtras().getString("menamobile");
				if (!TextUtils.isEmpty(content)) {
					newIntent = intentFromJson(context, new JSONObject(content));
					return newIntent;
				}
			}
		} catch(Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	public static Intent intentFromJson(Context context, JSONObject object) {
		try {
			if (null == object)
				return null;
			// The tag is reported before the type check, so non-jump pushes are still counted.
			// optString gives "" when "rtype" is missing, so the trim in reportReceive has a
			// string to work on.
			String analytics = object.optString("rtype");
			reportReceive(context, analytics);

			// only in-app jumps (type 0) are handled
			int type = object.optInt("type");
			// For example, a payload with "type":1 gives null here, and so does one with a missing
			// type other than 0.
			if (0 != type)
				return null;

			JSONObject action = object.optJSONObject("action");
			if (null == action)
				return null;

			// The action object is turned back into text because buildIntent and
			// LinkBuilder.fromJson take a JSON string.
			return buildIntent(context, action.toString());
		} catch(Exception exp) {
			exp.printStackTrace();
			return null;
		}
	}

	private static void reportReceive(Context context, String analytics) {
		// 记录接收到的推送项
		if (!TextUtils.isEmpty(analytics.trim())) {
			AnalyticsApiKt.pushReceive(context, analytics);
		}
	}

	public static Intent buildIntent(Context context, String jsonAction) {
		// An empty string fails JSON parsing in LinkBuilder.fromJson, which then returns null, so
		// a null action opens the home Uri.
		if (null == jsonAction)
			jsonAction = "";

		Log.d("Link", "receive:" + jsonAction);
		LinkBuilder builder = LinkBuilder.fromJson(jsonAction);
		Uri uri = (null == builder) ? DeepLinkRouter.buildHomeUri() : builder.build();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.addCategory("android.intent.category.DEFAULT");

		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
