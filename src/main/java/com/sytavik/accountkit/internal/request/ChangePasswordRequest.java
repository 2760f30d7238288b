/*
 * Posts the current and new password as action 11 on the Account endpoint, with the session's
 * cipher set on the request.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends LoggedInRequest {
    public String password;
    public String newPassword;

    public ChangePasswordRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "11")
                .setCipher(session.cipher, true);
    }

    /**
     * Adds both passwords to the parent's body; JSONObject.put drops the key for a field left
     * null.
     */
    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject json = super.buildParams();
        json.put("password", password);
        json.put("newpassword", newPassword);

        return json;
    }
}
