package com.sytavik.welretra.link;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkBuilder {
	/**
	 * Kept as text so build can skip it when unset. fromJson stores -1 as "-1", which is still
	 * appended, and getLinkToUid reads it back as -1, the same as no uid.
	 */
	private String toUid;
	/**
	 * Only 0 or 1; the default 0 is left out of the Uri.
	 */
	private int fromModule = 0;
	private String analytics;

	private String path;
	/**
	 * Created on first put; maps each parameter name to its encoded JSON value.
	 */
	private Map<String, String> params;

	private LinkBuilder() {
	}

	/**
	 * Returns null when the JSON is invalid, the path is empty or not in the route table, or the
	 * route's parser rejects the extra.
	 */
	public static LinkBuilder fromJson(String jsonAction) {
		try {
			JSONObject action = new JSONObject(jsonAction);
			String path = action.optString("path");
			if (TextUtils.isEmpty(path))
				return null;
			DeepLinkRouter.RouteConfig route = DeepLinkRouter.getRoute(path);
			if (null == route)
				return null;

			long toUid = action.optLong("sendto", 0);
			// A missing, zero or negative sendto is normalised to -1, meaning no recipient.
			if (toUid <= 0)
				toUid = -1;
			JSONObject extra = action.optJSONObject("extra");
			// The null default keeps a missing rtype null, so build omits link_analytics.
			String analytics = action.optString("rtype", null);
			LinkBuilder linkTo = LinkBuilder.forPath(path).setToUid(toUid).setAnalytics(analytics);

			if (!route.parser.parse(linkTo, extra))
				return null;

			return linkTo;
		} catch(JSONException exp) {
			exp.printStackTrace();
			return null;
		}
	}

	public static LinkBuilder forPath(String path) {
		LinkBuilder result = new LinkBuilder();
		result.path = path;
		return result;
	}

	private LinkBuilder setToUid(long toUid) {
		this.toUid = Long.toString(toUid);
		return this;
	}

	private LinkBuilder setAnalytics(String analytics) {
		this.analytics = analytics;
		return this;
	}

	/**
	 * Any value other than 0 or 1 is ignored and the previous module is kept.
	 */
	public LinkBuilder setFromModule(int module) {
		switch(module) {
			case 0:
			case 1:
				this.fromModule = module;
				break;
			default:
				break;
		}
		return this;
	}

	private void ensureParams() {
		if (null == params)
			params = new HashMap<>();
	}

	/**
	 * Stores the value as {"t":"b","v":true or false}; the other put methods differ only in the
	 * tag "l", "s" or "i".
	 */
	public LinkBuilder putBoolean(String key, final boolean value) {
		JSONObject valBuilder = new JSONObject();
		return putValue(key, "b", valBuilder, () -> {
			writeBoolean(valBuilder, value);
		});
	}
	private static void writeBoolean(JSONObject writer, boolean value){
		try {
			writer.put("v", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LinkBuilder putLong(String key, final long value) {
		JSONObject valBuilder = new JSONObject();
		return putValue(key, "l", valBuilder, () -> {
			writeLong(valBuilder, value);
		});
	}
	private static void writeLong(JSONObject writer, long value){
		try {
			writer.put("v", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LinkBuilder putString(String key, final String value) {
		JSONObject valBuilder = new JSONObject();
		return putValue(key, "s", valBuilder, () -> {
				writeString(valBuilder, value);
		});
	}
	private static void writeString(JSONObject writer, String value){
		try {
			writer.put("v", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LinkBuilder putInt(String key, final int value) {
		JSONObject valBuilder = new JSONObject();
		return putValue(key, "i", valBuilder, () -> {
				writeInt(valBuilder, value);
		});
	}
	private static void writeInt(JSONObject writer, int value){
		try {
			writer.put("v", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The type tag is written before the value. A second put with the same key replaces the
	 * earlier value.
	 */
	private LinkBuilder putValue(String key, String type, JSONObject valBuilder, Runnable write) {
		ensureParams();
		try {
			valBuilder.put("t", type);
			write.run();
		} catch(JSONException exp) {
			exp.printStackTrace();
		}
		// The map is a HashMap, so the order of the extras in the Uri is not fixed.
		params.put(key, valBuilder.toString());
		return this;
	}

	public Uri build() {
		String uri = "meelan://link" + path;
		Uri.Builder builder = Uri.parse(uri).buildUpon();
		if (!TextUtils.isEmpty(toUid))
			builder.appendQueryParameter("link_to_uid", toUid);
		if (0 != fromModule)
			builder.appendQueryParameter("link_from_module", Integer.toString(fromModule));
		if (!TextUtils.isEmpty(analytics))
			builder.appendQueryParameter("link_analytics", analytics);
		// For example, putInt("tab", 0) adds tab={"t":"i","v":0}, which the Uri builder
		// percent-encodes.
		if (null != params) {
			for(Map.Entry<String, String> entry : params.entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		return builder.build();
	}
}
