/*
 * Request that fails without sending when no user is signed in, returning an error with code
 * Integer.MIN_VALUE, the not-logged-in string and Nothing.VALUE.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

public class LoggedInRequest extends NothingRequest {

    protected LoggedInRequest(AccountState state) {
        super(state);
    }

    @Override
    public Result<Nothing> run() {
        Account self = kit.getCurrentUser();
        if (self == null) {
            return errorResult(Integer.MIN_VALUE, R.string.mena_accountkit_not_login, Nothing.VALUE);
        }

        return super.run();
    }
}
