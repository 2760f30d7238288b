/*
 * Sends a caller-supplied map as the whole JSON body under a fixed action id. The access token
 * comes from the token field instead of the kit's current user. forGoogleBind uses action 21 and
 * forFacebookBind action 20.
 */
package com.sytavik.accountkit.internal.request;

import java.util.Map;

import org.json.JSONObject;

public class ExtraParamsRequest extends AccountRequest {
    public Account token;
    public Map<String, Object> params;

    protected ExtraParamsRequest(AccountState kit, int actionId) {
        super(kit);
        this.actionId = actionId;
    }

    public static ExtraParamsRequest forGoogleBind(AccountState kit) {
        return new ExtraParamsRequest(kit, 21);
    }

    public static ExtraParamsRequest forFacebookBind(AccountState kit) {
        return new ExtraParamsRequest(kit, 20);
    }

    /**
     * A null token leaves the accesstoken header out.
     */
    @Override
    protected Account getToken() {
        return this.token;
    }

    /**
     * Ignores the parent's body; the map's entries are copied into a new object.
     */
    @Override
    protected JSONObject buildParams() {
        return new JSONObject(this.params);
    }
}
