/*
 * Account request whose parameters are the caller's map exactly as given. The factories fix action
 * id 7 for Google login and 6 for Facebook login.
 */
package com.sytavik.accountkit.internal.request;

import java.util.Map;

import org.json.JSONObject;

public class MapRequest extends AccountRequest {

    protected Map<String, Object> params;

    protected MapRequest(AccountState state, int actionId, Map<String, Object> params) {
        super(state);
        this.actionId = actionId;
        this.params = params;
    }

    public static MapRequest createGoogleLogin(AccountState state, Map<String, Object> params) {
        return new MapRequest(state, 7, params);
    }

    public static MapRequest createFacebookLogin(AccountState state, Map<String, Object> params) {
        return new MapRequest(state, 6, params);
    }

    @Override
    protected JSONObject buildParams() {
        // Does not call super.buildParams, so only the map's entries are sent.
        return new JSONObject(params);
    }
}
