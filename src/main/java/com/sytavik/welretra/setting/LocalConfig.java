package com.sytavik.welretra.setting;

import com.sytavik.welretra.cache.SessionManager;

/**
 * Flags kept for this run of the app: the tip about playing video over the mobile network is
 * shown once, or every time when the user chose that in the video settings (state 1 of the
 * user's UserLocalSetting).
 */
public class LocalConfig {
    private final SessionManager sessions;
    private boolean mobileTipShown;

    public LocalConfig(SessionManager sessions) {
        this.sessions = sessions;
    }

    public boolean isMobileTipPending() {
        UserLocalSetting setting = sessions.getUserDb();
        return !mobileTipShown || (setting != null && setting.getState() != 0);
    }

    public void markMobileTipShown() {
        mobileTipShown = true;
    }
}
