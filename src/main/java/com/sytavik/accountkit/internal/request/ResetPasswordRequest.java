/*
 * Sets a new password for a uid, checked against a security code, as action 16 on the Account
 * endpoint under the session cipher. The reply gives only code and message.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends NothingRequest {
    public String uid;
    public String securityCode;
    public String newPassword;

    public ResetPasswordRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "16")
                .setCipher(session.cipher, true);
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject obj = super.buildParams();
        obj.put("uid", uid);
        // The code goes out under the key securitymobilecode, not a name matching the field.
        obj.put("securitymobilecode", securityCode);
        obj.put("newpassword", newPassword);

        return obj;
    }
}
