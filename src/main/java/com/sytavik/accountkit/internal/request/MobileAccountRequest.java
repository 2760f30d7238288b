/*
 * Account request that adds country code, mobile, mobile code and password to the base parameters.
 * create() sets the action id.
 */
package com.sytavik.accountkit.internal.request;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAccountRequest extends AccountRequest {
    public String mobileCode;

    public String password;
    public String countryCode;
    public String mobile;

    protected MobileAccountRequest(AccountState state) {
        super(state);
        // Only mobileCode starts as an empty string, and the other fields start as null.
        mobileCode = "";
    }

    public static MobileAccountRequest create(AccountState state, int actionId) {
        MobileAccountRequest request = new MobileAccountRequest(state);
        request.actionId = actionId;
        return request;
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject params = super.buildParams();
        // org.json removes a key when it is put with a null value, so an unset field is left out
        // of the request.
        params.put("usercountrycode", countryCode);
        params.put("mobile", mobile);
        params.put("mobilecode", mobileCode);
        params.put("password", password);
        return params;
    }
}
