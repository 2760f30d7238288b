/*
 * Sends a uid on top of the base parameters. It extends NothingRequest directly, so unlike
 * LoggedInRequest it does not check for a signed-in user before sending.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends NothingRequest {
    public String uid;

    public UserInfoRequest(AccountState state) {
        super(state);
    }

    /**
     * Sent as action 12 to the Account URL, encrypted with the session's cipher.
     */
    @Override
    protected void configure(HttpRequest request) {
        request
                .setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "12")
                .setCipher(session.cipher, true);
    }


    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject param = super.buildParams();
        // A null uid leaves the key out, because org.json removes a key that is put with a null
        // value.
        param.put("uid", uid);
        return param;
    }

}
