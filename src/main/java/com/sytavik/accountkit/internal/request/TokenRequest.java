/*
 * A MobileAccountRequest with action id 10 whose accesstoken header comes from the token field,
 * not the current user.
 */
package com.sytavik.accountkit.internal.request;

public class TokenRequest extends MobileAccountRequest {
    public Account token;

    public TokenRequest(AccountState context) {
        super(context);
        this.actionId = 10;
    }

    @Override
    protected Account getToken() {
        return token;
    }
}
