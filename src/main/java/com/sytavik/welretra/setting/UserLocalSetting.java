/*
 * Keeps one user's local settings: a Setting read from and written to a SharedPreferences file
 * named after the user id as Gson JSON under one key, a language mode read from LocaleManager, and
 * a dirty flag held only in memory. The constructor loads the stored Setting or a default, save
 * writes the Setting back, and isUpToDate combines the sync state with the dirty flag.
 */
package com.sytavik.welretra.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sytavik.welretra.util.LocaleManager;

import java.io.Serializable;

public class UserLocalSetting {

    private Context appContext;
    private long userId;

    private Setting setting;

    private int mode;

    private boolean dirty = false;

    public UserLocalSetting(Context context, long userId) {
        this.appContext = context.getApplicationContext();
        this.userId = userId;

        setting = load(context, userId);

        this.mode = LocaleManager.getLanguage(context);
    }

    public void save() {
        store(appContext, userId);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Accepts only modes 1 and 2 and returns true just when the value changes; setMode(1) while
     * the mode is 1, or setMode(3), returns false. The mode is not written by save.
     */
    public boolean setMode(int mode) {
        switch (mode) {
            case 1 :
            case 2 :
                if(this.mode != mode) {
                    this.mode = mode;
                    return true;
                }
            break;
        }

        return false;
    }

    public int getState() {
        return setting.state;
    }

    public void setState(int state) {
        setting.state = state;
        dirty = false;
    }

    /**
     * True when the state is STATE_ALL_SYNC or nothing was marked dirty since the last setState;
     * the flag starts false, so a new instance reports up to date.
     */
    public boolean isUpToDate() {
        return STATE_ALL_SYNC == getState() || !dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    private String prefsName(long userId) {
        return "UserLocalSetting_user_" + userId;
    }

    private Setting load(Context context, long userId) {
        String prefsName = prefsName(userId);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // A missing key gives the empty string, which falls through to the default Setting.
        String content =  prefs.getString(KEY_CONTENT, "");

        if(0 != content.length()) {
            Gson gson = new Gson();
            return gson.fromJson(content, Setting.class);
        }

        return defaultSetting();
    }

    private Setting defaultSetting() {
        Setting setting = new Setting();
        setting.version = 1;
        return setting;
    }

    private void store(Context context, long userId) {
        String prefsName = prefsName(userId);
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(KEY_CONTENT, gson.toJson(setting));
        // commit writes to disk on the calling thread before save returns.
        editor.commit();
    }

    private static final String KEY_CONTENT = "Content";

    private class Setting implements Serializable {
        public Setting() {
            version = 1;
            state = STATE_NOT_SYNC;
        }

        public int version;

        public int state;

    }

    public static final int STATE_NOT_SYNC = 0;
    public static final int STATE_ALL_SYNC = 1;
}
