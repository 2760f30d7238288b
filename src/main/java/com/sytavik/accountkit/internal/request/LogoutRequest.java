package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;

import org.json.JSONObject;

/**
 * Action 2 on the Common endpoint. Any answer ends the login here; only a zero result code
 * touches the current session.
 */
public class LogoutRequest extends NothingRequest {
    public LogoutRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected void configure(HttpRequest req) {
        req.setUrl(kit.urlFor("Common"))
                .setMethod("POST")
                .addHeader("actionid", "2")
                .setCipher(session.cipher, true);
    }

    @Override
    protected void onResponse(int resultCode, String message, JSONObject json, Result<Nothing> result) {
        kit.logout(true);
        if (resultCode == 0) {
            // The session is re-read from the kit, and nothing is done if it is gone.
            Session session = kit.getSession();
            if (session != null) {
                session.touch();
            }
        }
    }
}
