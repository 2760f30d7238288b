/*
 * Holds one parser for each DeepLinkRouter route. A parser checks a push action's JSON extra and
 * writes its fields into the LinkBuilder as typed extras. Returning false makes
 * LinkBuilder.fromJson reject the link, and DeepLinkRouter.buildIntent then falls back to the home
 * Uri. Every parser except AlwaysParser rejects a null extra.
 */
package com.sytavik.welretra.link;

import android.text.TextUtils;

import org.json.JSONObject;

public class RouteParsers {
	/**
	 * Package-private, so only this package can name it.
	 */
	interface RouteParser {
		boolean parse(LinkBuilder builder, JSONObject object);
	}
	/**
	 * "home" needs a subtab of following, hot or nearby, mapped to 0, 1 or 2, while "message" sets
	 * tab 1 with no subtab. For example, {"tab":"home","subtab":"hot"} gives tab 0 and subtab 1.
	 */
	public static class HomeParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;
			String tab = object.optString("tab");
			if ("home".equals(tab)) {
				// Written before the subtab check; if that check fails the whole builder is
				// discarded by fromJson.
				builder.putInt("tab", 0);
				String subTab = object.optString("subtab");
				if (TextUtils.isEmpty(subTab))
					return false;
				if ("following".equals(subTab)) {
					builder.putInt("subtab", 0);
				} else if ("hot".equals(subTab)) {
					builder.putInt("subtab", 1);
				} else if ("nearby".equals(subTab)) {
					builder.putInt("subtab", 2);
				} else {
					return false;
				}
			} else if ("message".equals(tab)) {
				builder.putInt("tab", 1);
			} else {
				return false;
			}
			return true;
		}
	}
	public static class UserParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;
			// A missing uid defaults to 0 and is rejected along with any value that is not
			// positive.
			long uid = object.optLong("uid", 0);
			if (uid <= 0)
				return false;
			builder.putLong("uid", uid);
			return true;
		}
	}
	public static class PostParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;
			// Both ids must be positive. They are renamed to postId and postUserId for the target
			// page.
			long postId = object.optLong("postid", 0);
			if (postId <= 0)
				return false;
			long postUserId = object.optLong("posteruserid", 0);
			if (postUserId <= 0)
				return false;
			builder.putLong("postId", postId).putLong("postUserId", postUserId);
			return true;
		}
	}
	public static class NoticeParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;
			// Only like, comment or at are accepted as the tab. The three counts default to 0 when
			// they are absent.
			String tab = object.optString("tab", "");
			if (TextUtils.isEmpty(tab))
				return false;
			if ("like".equals(tab) || "comment".equals(tab) || "at".equals(tab)) {
				builder.putString("tab", tab);
			} else {
				return false;
			}
			builder.putInt("like", object.optInt("like", 0));
			builder.putInt("comment", object.optInt("comment", 0));
			builder.putInt("at", object.optInt("at", 0));
			return true;
		}
	}
	public static class FansParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;
			String tab = object.optString("tab", "");
			// A missing tab opens the fans tab.
			if (TextUtils.isEmpty(tab)) {
				builder.putString("tabname", "fans");
			} else if ("fans".equals(tab) || "recommend".equals(tab) || "nearby".equals(tab)) {
				builder.putString("tabname", tab);
			} else {
				return false;
			}
			builder.putInt("followercount", object.optInt("newfans", 0));
			return true;
		}
	}
	public static class AlwaysParser implements RouteParser {
		/**
		 * Accepts anything, including a null extra, so the route opens with no extras.
		 */
		public boolean parse(LinkBuilder builder, JSONObject object) {
			return true;
		}
	}
	public static class ChatParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;
			// A missing chattype defaults to -1 and is rejected; only 0 or 1 pass.
			int chatType = object.optInt("chattype", -1);
			if ((0 != chatType) && (1 != chatType))
				return false;

			long userId = object.optLong("userid", 0);
			if (userId <= 0)
				return false;

			builder.putInt("chatType", chatType).putLong("userId", userId);
			return true;
		}
	}
	public static class WebParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;

			// A url is required; a missing title is passed on as "".
			String url = object.optString("url");
			if (TextUtils.isEmpty(url))
				return false;
			builder.putString("url", url).putString("title", object.optString("title", ""));
			return true;
		}
	}
	public static class TopicParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;

			// optLong gives 0 for a missing topicid, so that case is rejected too.
			long topicId = object.optLong("topicid");
			if (topicId <= 0)
				return false;
			builder.putLong("topicId", topicId);
			return true;
		}
	}
	public static class MusicParser implements RouteParser {
		public boolean parse(LinkBuilder builder, JSONObject object) {
			if (null == object)
				return false;

			long musicId = object.optLong("musicid");
			if (musicId <= 0)
				return false;
			// Always adds showFloatingButton=true next to the music id.
			builder.putLong("musicId", musicId).putBoolean("showFloatingButton", true);
			return true;
		}
	}
}
