/*
 * Stores the IM module's flags, the user id and push token, and a JSON list of random-chat users
 * in one private SharedPreferences file. Every write uses apply, so the new value is in memory at
 * once and reaches disk later, and a read right after a write sees it. Gson writes the user list
 * as JSON on save and reads it back with a TypeToken for the generic list type.
 */
package com.welretra.radella.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytavik.welretra.protocol.model.RandomChatUserInfo;

import java.util.List;

/** The IM module's small settings and counters, kept in the preferences "im_conversation". */
public class ConversationHelper {
    /**
     * Key names in the file. The generic put and get methods use the same file, so a caller
     * passing one of these names as its key reads or overwrites that value.
     */
    private static final String SHOW_CUSTOM_ITEM = "show_custom_item";
    private static final String RANDOM_CHAT_OPENED = "random_chat_opened";
    private static final String RANDOM_CHAT_USERS = "random_chat_users";
    private static final String USER_ID = "user_id";
    private static final String FCM_TOKEN = "fcm_token";

    /**
     * Fetched on every call; the framework keeps one instance per file name, so repeated calls do
     * not reload the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("im_conversation", Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /** The user whose push token is registered. */
    public static void saveUserId(Context context, long userId) {
        prefs(context).edit().putLong(USER_ID, userId).apply();
    }

    public static long getUserId(Context context) {
        // 0 when nothing was saved, which IMFCMMSGService.registerToken treats as no user.
        return prefs(context).getLong(USER_ID, 0);
    }

    /** The push token that the messaging service last received; null before the first one. */
    public static String getToken(Context context) {
        return prefs(context).getString(FCM_TOKEN, null);
    }

    public static void saveToken(Context context, String token) {
        prefs(context).edit().putString(FCM_TOKEN, token).apply();
    }

    /** Whether the conversation list shows its random-chat row (until the user removes it). */
    public static boolean isShowCustomItem(Context context) {
        // Defaults to true, so the row shows until setShowCustomItem(false) is called.
        return getBoolean(context, SHOW_CUSTOM_ITEM, true);
    }

    public static void setShowCustomItem(Context context, boolean show) {
        putBoolean(context, SHOW_CUSTOM_ITEM, show);
    }

    public static void setRandomChatOpened(Context context, boolean opened) {
        putBoolean(context, RANDOM_CHAT_OPENED, opened);
    }

    public static void saveRandomChatUsers(Context context, List<RandomChatUserInfo> users) {
        // A null list is stored as the JSON text null.
        prefs(context).edit().putString(RANDOM_CHAT_USERS, new Gson().toJson(users)).apply();
    }

    /** The last saved list; null when none was saved. */
    public static List<RandomChatUserInfo> getRandomChatUsers(Context context) {
        String json = prefs(context).getString(RANDOM_CHAT_USERS, null);
        // Parsing the text null gives null, so a saved null list reads the same as no list saved.
        return json == null ? null : new Gson().<List<RandomChatUserInfo>>fromJson(json,
                new TypeToken<List<RandomChatUserInfo>>() { }.getType());
    }
}
