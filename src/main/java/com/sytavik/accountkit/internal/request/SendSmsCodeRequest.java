/*
 * Posts a user country code, mobile number and send type as action 5 on the Account endpoint,
 * under the session cipher. The result carries only the server's code and message. JSONObject.put
 * drops the key for either string field left null.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsCodeRequest extends NothingRequest {
    public String userCountryCode;
    public String mobile;

    /**
     * Fixed at construction and sent as a decimal string, so 2 goes out as "2".
     */
    private int sendType;

    public SendSmsCodeRequest(AccountState kit, int sendType) {
        super(kit);
        this.sendType = sendType;
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "5")
                .setCipher(session.cipher, true);
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject params = super.buildParams();
        params.put("usercountrycode", userCountryCode);
        params.put("mobile", mobile);
        params.put("sendtype", String.valueOf(sendType));

        return params;
    }
}
