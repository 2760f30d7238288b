/*
 * Request that changes the account's security email for a signed-in user. It runs only when a
 * current user exists, a check inherited from LoggedInRequest. It sends new and old email,
 * password and operator type. On code 0, a non-empty address from the reply replaces the current
 * user's security email.
 */
package com.sytavik.accountkit.internal.request;

import android.text.TextUtils;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;
import com.sytavik.accountkit.internal.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailRequest extends LoggedInRequest {
    public String password = "";
    public String newEmail;
    public String oldEmail = "";
    public int operatorType = 0;

    public ChangeEmailRequest(AccountState state) {
        super(state);
    }

    /**
     * Sent as action 14 to the Account URL with the session's cipher.
     */
    @Override
    protected void configure(HttpRequest request) {
        request
                .setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "14")
                .setCipher(session.cipher, true);
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject params = super.buildParams();
        params.put("newemail", newEmail);
        params.put("password", password);
        params.put("oldemail", oldEmail);
        // Sent as a decimal string, so the default 0 is sent as "0".
        params.put("operatortype", String.valueOf(operatorType));
        return params;
    }

    @Override
    protected void onResponse(int code, String error, JSONObject json, Result<Nothing> result) {
        super.onResponse(code, error, json, result);

        // A failed reply leaves the cached account untouched.
        if (code != 0) {
            return;
        }

        String securityemail = JsonUtil.optString(json, "securityemail");
        // An empty or missing address keeps the previous email object.
        if (!TextUtils.isEmpty(securityemail)) {
            Account.SecurityEmail mail = new Account.SecurityEmail();
            mail.address = securityemail;
            // The new address is stored as unconfirmed.
            mail.active = false;

            kit.getCurrentUser().setSecurityEmail(mail);
        }
    }
}
