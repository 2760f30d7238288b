/*
 * Posts a single uid as action 17 on the Account endpoint under the session cipher, and returns
 * only the result code and message.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UidRequest extends NothingRequest {
    public String uid;

    public UidRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "17")
                .setCipher(session.cipher, true);
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject json = super.buildParams();
        // JSONObject.put drops the key when uid is null, leaving an empty body.
        json.put("uid", uid);

        return json;
    }
}
