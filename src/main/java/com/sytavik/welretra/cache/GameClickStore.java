/*
 * Keeps an app-wide game-clicked flag: 1 under game_click means clicked, and any other value,
 * including the default -1, means not clicked.
 */
package com.sytavik.welretra.cache;

import android.content.Context;

public class GameClickStore {

    public static boolean isGameClicked(Context context) {
        return UserPrefs.getLongPref(context, Long.MAX_VALUE, "user", "game_click", -1L) == 1L;
    }

    public static void markGameClicked(Context context) {
        UserPrefs.putLongPref(context, Long.MAX_VALUE, "user", "game_click", 1L);
    }
}
