/*
 * Converts JSON to and from bytes and reads optional fields leniently, treating a missing key and
 * an explicit JSON null alike.
 */
package com.sytavik.accountkit.internal.util;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil
{
	/**
	 * Returns null only if the UTF-8 charset is unsupported.
	 */
	public static byte[] toUtf8Bytes(final JSONObject o) {
		try {
			return o.toString().getBytes("utf-8");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes and trims the text, and parses it only if it starts with "{" or "["; otherwise the
	 * trimmed string is returned. For example, "  ok " returns "ok", while "{\"a\":1}" returns a
	 * JSONObject. Malformed text after a brace throws JSONException, and an unknown charset
	 * returns null.
	 */
	public static Object parseJson(byte[] bytes, int offset, int size, String charset) throws JSONException {
		if (bytes == null) {
			return null;
		}
		String source = decodeString(bytes, offset, size, charset);

		Object json = null;
		if (source != null) {
			source = source.trim();
			if (source.startsWith("{") || source.startsWith("[")) {
				json = new JSONTokener(source).nextValue();
			}
		}
		return (json != null) ? json : source;
	}

	/**
	 * Returns null for null bytes or an unknown charset name; an offset or size outside the array
	 * throws.
	 */
	public static String decodeString(byte[] bytes, int offset, int size, String charset) {
		String source = null;
		if (bytes != null) {
			try {
				source = new String(bytes, offset, size, charset);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		return source;
	}

	/**
	 * A missing key and JSON null both give ""; other values use toString, so the number 5 becomes
	 * "5".
	 */
	public static String optString(JSONObject jsonObject, String key) {
		Object object = jsonObject.opt(key);
		if (object == null) {
			return "";
		}
		if (JSONObject.NULL.equals(object)) {
			return "";
		}
		return object.toString();
	}

	/**
	 * Parses the value's text with a US number format, so "1,234" yields 1234. NumberFormat.parse
	 * reads only a leading number, so "12abc" yields 12. Text that starts with no number gives
	 * null.
	 */
	public static Number optNumber(JSONObject jsonObject, String key) {
		Object object = jsonObject.opt(key);
		if (object == null) {
			return null;
		}
		if (JSONObject.NULL.equals(object)) {
			return null;
		}
		try {
			return NumberFormat.getInstance(Locale.US).parse(object.toString().trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the value only if it is already a JSONArray; a string containing array text is not
	 * parsed.
	 */
	public static JSONArray optJsonArray(JSONObject jsonObject, String key) {
		Object object = jsonObject.opt(key);
		if (object == null) {
			return null;
		}
		if (JSONObject.NULL.equals(object)) {
			return null;
		}
		if (object instanceof JSONArray) {
			return (JSONArray)object;
		}
		return null;
	}
}
