/*
 * Looks up a user by username and country code, as action 15 on the Account endpoint under the
 * session cipher. A nonzero result code gives the server's code and message with no data. On zero,
 * it parses uid, mobile and email from the top level of the same reply that carries resultcode.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLookupRequest extends AuthenticatedRequest<UserInfo> {
    public String username;
    public String userCountryCode;

    public UserLookupRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "15")
                .setCipher(session.cipher, true);
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        // JSONObject.put drops the key for either field left null.
        JSONObject json = super.buildParams();
        json.put("username", username);
        json.put("usercountrycode", userCountryCode);

        return json;
    }

    @Override
    protected Result<UserInfo> parseResponse(int resultCode, String message, JSONObject json) {
        if (resultCode != 0) {
            return buildResult(resultCode, message, (UserInfo) null);
        }

        UserInfo info = UserInfo.parse(json);
        return buildResult(resultCode, message, info);
    }
}
