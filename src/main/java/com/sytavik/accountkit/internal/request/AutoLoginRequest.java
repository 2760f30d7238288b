/*
 * Account request with action 9 that sends the stored auto-login sign from loginInfo. loginInfo
 * must be set before running, because buildParams reads its sign. When the reply code is 9002,
 * that stored account is removed.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.common.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginRequest extends AccountRequest {
    public com.sytavik.accountkit.internal.account.Account loginInfo;

    public AutoLoginRequest(AccountState state) {
        super(state);
        actionId = 9;
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject param = super.buildParams();
        param.put("autologinsign", loginInfo.getSign());
        return param;
    }

    @Override
    protected void onResponse(int code, String message, JSONObject json, Result<Account> r) {
        // Base handling runs first, and the stored entry is removed afterwards.
        super.onResponse(code, message, json, r);

        if (code == 9002) {
            kit.getStorage().removeAccount(3, loginInfo);
        }
    }
}
