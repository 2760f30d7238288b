/*
 * Fetches the country list with help and registration URLs, as action 19 on the Account endpoint,
 * sending only the parent's empty body. Unlike the other lookups, it builds its results through
 * Result.error and Result.success rather than buildResult.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONObject;

public class CountryListRequest extends AuthenticatedRequest<CountryConfig> {
    public CountryListRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", "19")
                .setCipher(session.cipher, true);
    }

    @Override
    protected Result<CountryConfig> parseResponse(int resultCode, String message, JSONObject json) {
        if (resultCode != 0) {
            return Result.error(resultCode, message);
        }

        // parseCountryList returns a config even when countrylist is missing, holding the URLs and
        // an empty list.
        CountryConfig list = CountryConfig.parseCountryList(json);
        if (list == null) {
            return networkError();
        } else {
            return Result.success(message, list);
        }
    }
}
