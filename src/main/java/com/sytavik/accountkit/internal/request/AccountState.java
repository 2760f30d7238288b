/*
 * Shared account-kit state: application context, the current session and signed-in user, device
 * id, app key, language mode and the persistent AccountStore. init must run first, because the
 * preferences, locale wrapping and storage all use the context it sets. Session, current user and
 * storage access is synchronized, while the other fields are plain. Saving a user makes it current
 * and also persists it, and auto-login is switched on when the stored account has a sign.
 */
package com.sytavik.accountkit.internal.request;

import android.content.Context;

import com.sytavik.accountkit.internal.AccountKitConfig;
import com.sytavik.accountkit.internal.util.LocaleUtil;
import com.sytavik.accountkit.internal.util.PrefsUtil;

import java.util.Locale;

public class AccountState {
    private String defaultUrl = AccountKitConfig.communicationBaseUrl;
    private String accountUrl = AccountKitConfig.accountBaseUrl;

    private Context appContext;
    private com.sytavik.accountkit.internal.account.AccountStore storage;
    private Account currentUser;

    private Session session;

    private String deviceId;
    private String appKey;

    private boolean sessionActive;

    // 0=auto, 1=ar, 2=en
    private int languageMode = 0;

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the state does not hold on to
        // a short-lived context.
        appContext = context.getApplicationContext();

        setSession(null);
        setCurrentUser(null);
        storage = new com.sytavik.accountkit.internal.account.AccountStore(appContext);
    }

    /**
     * Only the exact action "Account" gets accountUrl, and every other action goes to the default
     * URL.
     */
    public String urlFor(String action) {
        if (action.equals("Account")) {
            return accountUrl;
        }
        return defaultUrl;
    }

    /**
     * A non-null session also starts the AlarmScheduler, while null just clears the field.
     */
    public synchronized void setSession(Session s) {
        if (this.session != null || s == null) {
            Session previous = this.session;
        }
        this.session = s;

        if (s != null) {
            AlarmScheduler.start(getAppContext());
        }
    }

    public void clearCurrentUser() {
        setCurrentUser(null);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * A null ctx falls back to the application context. Only two locales result: Arabic when the
     * language code matches ar, and English otherwise.
     */
    public Context localizedContext(Context ctx) {
        Context context = ctx;

        if (context == null) {
            context = appContext;
        }

        String des = getLanguageCode();

        boolean isAr = LocaleUtil.isLanguage(new Locale("ar"), des);

        if (isAr) {
            context = LocaleUtil.wrapContext("ar", context);
        } else {
            context = LocaleUtil.wrapContext("en", context);
        }

        return context;
    }

    public synchronized Session getSession() {
        return session;
    }

    /**
     * Mode 0 follows the system language only when the device is Arabic or English, and falls back
     * to English otherwise. Mode 1 forces Arabic. Mode 2 and any unknown mode give English.
     */
    public String getLanguageCode() {
        switch (languageMode) {
            case 0:
                if (LocaleUtil.isLanguage(Locale.getDefault(), "ar") || LocaleUtil.isLanguage(Locale.getDefault(), "en")) {
                    return LocaleUtil.getSystemLanguage();
                } else {
                    return LocaleUtil.getLanguageCode("en");
                }
            case 1:
                return LocaleUtil.getLanguageCode("ar");
            default:
            case 2:
                return LocaleUtil.getLanguageCode("en");

        }
    }

    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public String getAppKey() {
        return appKey == null ? "" : appKey;
    }

    public String getSessionActiveFlag() {
        return isSessionActive() ? "1" : "0";
    }

    public synchronized Account getCurrentUser() {
        return currentUser;
    }

    public String getPlaceholder() {
        return "";
    }

    /**
     * Defaults to true when the preference was never written.
     */
    public boolean isAutoLogin() {
        return PrefsUtil.getBoolean(appContext, "auto_login", true);
    }

    public boolean saveAutoLogin(boolean autoLogin) {
        return PrefsUtil.putBoolean(appContext, "auto_login", autoLogin);
    }

    public void saveUser(Account loginUser) {
        saveUserWithSign(loginUser, null);
    }

    /**
     * Turns auto-login on when the stored account has a sign, but never turns it off here.
     */
    private void persistUser(Account loginUser, String sign) {
        com.sytavik.accountkit.internal.account.AccountStore storage = getStorage();
        com.sytavik.accountkit.internal.account.Account account = com.sytavik.accountkit.internal.account.Account.fromInfo(loginUser, sign);
        storage.saveAccount(account);
        if (account.hasSign()) {
            saveAutoLogin(true);
        }
    }

    /**
     * Null is ignored. Otherwise the user becomes current before being persisted, and the alarm
     * starts afterwards.
     */
    public void saveUserWithSign(Account loginUser, String sign) {
        if (loginUser == null) {
            return;
        }
        setCurrentUser(loginUser);
        persistUser(loginUser, sign);
        AlarmScheduler.start(getAppContext());
    }

    public synchronized void setCurrentUser(Account c) {
        currentUser = c;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    /**
     * Clears only the in-memory user. The session and stored account remain, and deleteLoginInfo
     * additionally turns auto-login off.
     */
    public void logout(boolean deleteLoginInfo) {
        setCurrentUser(null);
        if (deleteLoginInfo) {
            saveAutoLogin(false);
        }
    }

    public void setLanguageMode(int languageMode) {
        this.languageMode = languageMode;
    }

    public synchronized com.sytavik.accountkit.internal.account.AccountStore getStorage() {
        return storage;
    }

    private int loginMode = 0;

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }
}
