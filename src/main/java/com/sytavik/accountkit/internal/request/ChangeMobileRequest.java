/*
 * Request that changes the account's security mobile for a signed-in user. It runs only with a
 * current user and posts action 13. It sends country code, mobile, mobile code and security code,
 * plus the password when one was given. On code 0, the mobile number returned by the server is
 * stored on the current user and marked active.
 */
package com.sytavik.accountkit.internal.request;

import android.text.TextUtils;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;
import com.sytavik.accountkit.internal.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileRequest extends LoggedInRequest {
    public String securityMobileCode = "";
    public String password = "";
    public String countryCode;
    public String mobileCode;
    public String mobile;

    public ChangeMobileRequest(AccountState state) {
        super(state);
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject params = super.buildParams();
        params.put("securitymobilecode", securityMobileCode);
        params.put("usercountrycode", countryCode);
        params.put("mobilecode", mobileCode);
        params.put("mobile", mobile);
        // The password is left out entirely when empty, which is the default.
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        return params;
    }

    /**
     * Sent as action 13 to the Account URL with the session's cipher.
     */
    @Override
    protected void configure(HttpRequest request) {
        request
                .setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "13")
                .setCipher(session.cipher, true);
    }

    @Override
    protected void onResponse(int code, String error, JSONObject json, Result<Nothing> result) {
        super.onResponse(code, error, json, result);

        if (code != 0) {
            return;
        }

        String mobile = JsonUtil.optString(json, "securitymobile");
        // Unlike the email change, the new mobile is marked active straight away.
        if (!TextUtils.isEmpty(mobile)) {
            kit.getCurrentUser().setSecurityMobile(mobile);
            kit.getCurrentUser().setMobileActive(true);
        }
    }
}
