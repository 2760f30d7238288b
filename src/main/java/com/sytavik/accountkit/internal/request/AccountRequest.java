/*
 * Base for requests whose successful reply is an Account. It posts to the Account URL with the
 * session's cipher and encryption on, and tags each call with actionId, which subclasses or
 * factories set. A reply with code 0 is parsed by Account.fromJson, code 6 causes one retry with
 * the session cleared, and any other code becomes an error result.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;
import com.sytavik.accountkit.internal.util.Logger;

import org.json.JSONObject;

public class AccountRequest extends AuthenticatedRequest<Account> {

    /**
     * Sent as the "actionid" header and also passed to Account.fromJson.
     */
    protected int actionId;
    /**
     * Set before the retry, so a second code 6 returns an error instead of recursing. It is never
     * reset, so a reused object does not retry again.
     */
    private boolean retriedOnce = false;

    protected AccountRequest(AccountState state) {
        super(state);
    }

    @Override
    protected void configure(HttpRequest request) {
        request
                .setUrl(kit.urlFor("Account"))
                .setMethod("POST")
                .addHeader("actionid", String.valueOf(this.actionId))
                .setCipher(session.cipher, true);
    }

    @Override
    protected Result<Account> parseResponse(int code, String error, JSONObject json) {
        if (code == 0) {
            Account user = Account.fromJson(kit, json, actionId);

            if (user == null) {
                Logger.logString("Login", "user format error.");
                return networkError();
            }

            return Result.success(error, user);
        } else if (!retriedOnce && code == 6) {
            // Code 6 runs the whole request once more, on a new session.
            retriedOnce = true;
            kit.setSession(null);
            return run();
        } else {
            return Result.error(code, error);
        }
    }

}
