/*
 * Base for authenticated calls that return no data. parseResponse passes every result code and
 * message straight through with Nothing.VALUE, zero or not.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.common.Nothing;
import com.sytavik.accountkit.common.Result;

import org.json.JSONObject;

public class NothingRequest extends AuthenticatedRequest<Nothing> {
    protected NothingRequest(AccountState kit) {
        super(kit);
    }

    @Override
    protected Result parseResponse(int resultCode, String message, JSONObject json) {
        return buildResult(resultCode, message, Nothing.VALUE);
    }
}
