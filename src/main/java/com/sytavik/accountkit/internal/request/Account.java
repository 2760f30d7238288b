/*
 * Account data parsed from a server JSON reply: identity, mapped account type, security mobile and
 * email, a guide flag and whether the data came from an auto-login. fromJson builds it, or returns
 * null when the account type is unknown. The change requests later update the mobile and email
 * through the setters, and toMenaUser exposes the uid alone.
 */
package com.sytavik.accountkit.internal.request;

import android.text.TextUtils;

import com.sytavik.accountkit.common.MenaUser;
import com.sytavik.accountkit.internal.util.JsonUtil;

import org.json.JSONObject;

public class Account {
    private String uid;

    /**
     * Holds the mapped value 1, 8, 4 or 2, not the raw server number.
     */
    private int accountType;

    private String username;
    private String displayName;
    private String autoLoginSign;
    private AccessToken accessToken;

    private String securityMobile = "";
    private boolean mobileActive = false;
    private boolean sendFlag = true;
    private boolean fromLoginAction = true;

    protected StateFlag guide = new StateFlag();

    public static class SecurityEmail {
        public String address;
        public boolean active = false;
    }

    /**
     * Stays null when the server sent no email address.
     */
    private SecurityEmail securityEmail;

    public boolean isSend() {
        return sendFlag;
    }

    public boolean isMobileActive() {
        return mobileActive;
    }

    public boolean isFromLoginAction() {
        return fromLoginAction;
    }

    public String getSecurityMobile() {
        return securityMobile;
    }

    public void setMobileActive(boolean mobileActive) {
        this.mobileActive = mobileActive;
    }

    public void setSecurityMobile(String mobile) {
        this.securityMobile = mobile;
    }

    public void setSecurityEmail(SecurityEmail securityEmail) {
        this.securityEmail = securityEmail;
    }

    public SecurityEmail getSecurityEmail() {
        return securityEmail;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public StateFlag getGuide() {
        return guide;
    }

    public void setGuide(StateFlag guide) {
        this.guide = guide;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public String getUid() {
        return uid;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Reads fields with JsonUtil helpers. actionId 9 is the value AutoLoginRequest uses, and it
     * marks the result as coming from that action.
     */
    public static Account fromJson(AccountState state, JSONObject json, int actionId) {
        Account loginUser = new Account();
        loginUser.uid = JsonUtil.optString(json, "uid");
        loginUser.username = JsonUtil.optString(json, "username");
        loginUser.displayName = JsonUtil.optString(json, "displayname");
        loginUser.autoLoginSign = JsonUtil.optString(json, "autologinsign");
        loginUser.accessToken = new AccessToken(state, JsonUtil.optString(json, "accesstoken"));

        // Server values 0, 1, 2 and 3 map to 1, 8, 4 and 2. Any other value returns null, which
        // AccountRequest turns into a network error.
        switch (JsonUtil.optNumber(json, "accounttype").intValue()) {
            case 0:
                loginUser.accountType = 1;
                break;
            case 1:
                loginUser.accountType = 8;
                break;
            case 2:
                loginUser.accountType = 4;
                break;
            case 3:
                loginUser.accountType = 2;
                break;
            default:
                return null;
        }
        loginUser.securityMobile = JsonUtil.optString(json, "securitymobile");
        loginUser.mobileActive = JsonUtil.optNumber(json, "ismobileactive").intValue() != 0;

        SecurityEmail mail = new SecurityEmail();
        mail.address = JsonUtil.optString(json, "securityemail");
        // The email object is attached, and isemailactive read, only when the address is
        // non-empty.
        if (!TextUtils.isEmpty(mail.address)) {
            mail.active = JsonUtil.optNumber(json, "isemailactive").intValue() != 0;
            loginUser.securityEmail = mail;
        }

        StateFlag guide = new StateFlag();
        guide.enabled = JsonUtil.optNumber(json, "isguide").intValue() != 0;
        loginUser.setGuide(guide);

        // fromJson always sets this flag explicitly, so the field default of true applies only to
        // accounts not built here.
        if (actionId == 9) {
            loginUser.fromLoginAction = true;
        } else {
            loginUser.fromLoginAction = false;
        }
        loginUser.sendFlag = JsonUtil.optNumber(json, "issend").intValue() != 0;
        return loginUser;
    }

    /**
     * Only the uid is copied into the MenaUser.
     */
    public MenaUser toMenaUser() {
        MenaUser menaUser = new MenaUser();
        menaUser.setUid(getUid());

        return menaUser;
    }
}
