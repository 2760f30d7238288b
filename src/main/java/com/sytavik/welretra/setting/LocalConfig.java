package com.sytavik.welretra.setting;

/**
 * Flags kept for this run of the app: the tip about playing video over the mobile network is
 * shown once.
 */
public class LocalConfig {
    private boolean mobileTipShown;

    public boolean isMobileTipPending() {
        return !mobileTipShown;
    }

    public void markMobileTipShown() {
        mobileTipShown = true;
    }
}
