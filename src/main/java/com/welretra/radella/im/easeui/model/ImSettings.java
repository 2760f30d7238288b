package com.welretra.radella.im.easeui.model;

import android.content.Context;

/** The chat kit's device settings (preferences "im_settings"). */
public class ImSettings {
    private static ImSettings instance;
    private final Context context;

    private ImSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ImSettings(context);
        }
        return instance;
    }

    /** Whether voice messages play through the speaker (else the earpiece); on by default. */
    public boolean isSpeakerEnabled() {
        return context.getSharedPreferences("im_settings", Context.MODE_PRIVATE).getBoolean("speaker", true);
    }
}
