/*
 * Asks for the countries tied to a username, as action 25 on the Account endpoint under the
 * session cipher. A nonzero result code returns the code and message with no config. On zero, the
 * config is parsed from the reply's data array and carries countries only, with helpUrl and
 * userRegisterUrl left null.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryListByUsernameRequest extends AuthenticatedRequest<CountryConfig> {
    public String username;

    public CountryListByUsernameRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "25")
                .setCipher(session.cipher, true);
    }

    @Override
    protected JSONObject buildParams() throws JSONException {
        JSONObject json = super.buildParams();
        // JSONObject.put drops the key when username is null, leaving the body empty.
        json.put("username", username);

        return json;
    }

    @Override
    protected Result<CountryConfig> parseResponse(int resultCode, String message, JSONObject json) {
        if (resultCode != 0) {
            return buildResult(resultCode, message, (CountryConfig) null);
        }

        CountryConfig list = CountryConfig.parseCountryData(json);
        return buildResult(resultCode, message, list);
    }
}
