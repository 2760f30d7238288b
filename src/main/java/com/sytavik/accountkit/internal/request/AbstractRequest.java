/*
 * Base for every JSON request to the account server. execute builds an HttpRequest with language,
 * session and access-token headers, and lets the subclass set URL, action and cipher through
 * configure. It then posts the JSON from buildParams and reads the reply's resultcode and result
 * fields, handing them to parseResponse and onResponse. Transport failures, exceptions and bodies
 * that cannot be parsed all come back as one network-error result with code -1. The httpRequest
 * field is replaced on every execute and is the same object the hooks receive.
 */
package com.sytavik.accountkit.internal.request;

import android.content.Context;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.common.Result;
import com.sytavik.accountkit.internal.http.HttpRequest;
import com.sytavik.accountkit.internal.http.HttpResponse;
import com.sytavik.accountkit.internal.util.JsonUtil;
import com.sytavik.accountkit.internal.util.Logger;
import com.sytavik.accountkit.internal.util.ResourceUtil;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest<T> implements Callable {
    protected HttpRequest httpRequest;
    protected AccountState kit;

    protected AbstractRequest(AccountState kit) {
        this.kit = kit;
    }

    /**
     * Lets an executor run the request; it returns the Result from run, typed as Object because
     * Callable is used raw.
     */
    @Override
    public Object call() {
        return run();
    }

    /**
     * Returns an empty object, so a subclass that does not override still sends a POST with an
     * empty JSON body. Overrides add their fields to super's object, and returning null leaves the
     * body and method as configure set them.
     */
    protected JSONObject buildParams() throws JSONException {
        JSONObject json = new JSONObject();

        return json;
    }

    /**
     * Last hook before send, called after the body and method are set.
     */
    protected void onBeforeSend(HttpRequest req) {

    }

    /**
     * Runs right after the headers are added and before buildParams, so subclasses set the URL,
     * the actionid header and the cipher here.
     */
    protected void configure(HttpRequest req) {

    }

    /**
     * AuthenticatedRequest and InitRequest override this to decide first whether the request is
     * sent at all.
     */
    public Result<T> run() {
        return execute();
    }

    /**
     * parseResponse runs before the session or user is cleared, while onResponse runs after, so
     * each sees a different kit state. Only the session this request went out on is cleared: a
     * retry in parseResponse may have opened a new one.
     */
    private Result<T> handleResponse(int resultCode, String message, JSONObject json) {
        Session sent = kit.getSession();
        Result<T> result = parseResponse(resultCode, message, json);
        // session expired
        if (resultCode == 6 && kit.getSession() == sent) {
            kit.setSession((Session) null);
        }

        // access token expired
        if (resultCode == 7) {
            kit.setCurrentUser((Account) null);
        }

        onResponse(resultCode, message, json, result);

        return result;
    }

    /**
     * The default gives a null result; subclasses that produce data override it.
     */
    protected Result<T> parseResponse(int resultCode, String message, JSONObject json) {
        return null;
    }

    protected void onResponse(int resultCode, String message, JSONObject json, Result<T> result) {

    }

    protected Result<T> buildResult(int code, String message, T data) {
        Result<T> result = new Result<T>();
        result.code = code;
        result.message = message;
        result.data = data;

        return result;
    }

    /**
     * Code -1 with the localized network-error text and no data; every failure path in execute
     * ends here.
     */
    protected Result<T> networkError() {
        return errorResult(-1, R.string.mena_accountkit_request_net_error, null);
    }

    /**
     * Resolves stringRes through the context from kit.localizedContext, then wraps the text with
     * the given code and data.
     */
    protected Result<T> errorResult(int resultCode, int stringRes, T data) {
        Context ctx = kit.localizedContext((Context) null);
        String message = ResourceUtil.getResourceString(ctx, stringRes);
        return buildResult(resultCode, message, data);
    }

    protected Result<T> execute() {
        HttpRequest req = prepareRequest();
        configure(req);

        try {
            // Any exception from buildParams aborts before anything is sent.
            JSONObject params = buildParams();
            if(params != null) {
                Logger.logObject("Req " + httpRequest.getActionId(), params);
                req.setBody(JsonUtil.toUtf8Bytes(params), false);
                req.setMethod("POST");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return networkError();
        }

        onBeforeSend(req);

        HttpResponse resp = req.send();

        // Only transport code 1 gets its body parsed. Any other code, a body that is not a JSON
        // object, or any exception while reading resultcode or inside the subclass's parseResponse
        // or onResponse falls through to networkError.
        if (resp.code == 1) {
            try {
                JSONObject respJson = (JSONObject) JsonUtil.parseJson(resp.body, 0, resp.body.length, "utf-8");
                Logger.logObject("Resp " + httpRequest.getActionId(), respJson);

                int resultCode = JsonUtil.optNumber(respJson, "resultcode").intValue();
                String message = JsonUtil.optString(respJson, "result");

                return handleResponse(resultCode, message, respJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return networkError();
    }

    /**
     * Source of the accesstoken header; TokenRequest and ExtraParamsRequest override it to supply
     * an account of their own.
     */
    protected Account getToken() {
        return kit.getCurrentUser();
    }

    /**
     * Overwrites the shared httpRequest field. sessionid is added only when a session exists, and
     * accesstoken only when getToken returns an account.
     */
    private HttpRequest prepareRequest() {
        httpRequest = new HttpRequest();

        httpRequest.addHeader("sdklanguage", kit.getLanguageCode());

        Session session = kit.getSession();
        if (session != null) {
            httpRequest.addHeader("sessionid", session.getToken());
        }

        Account token = getToken();
        if (token != null) {
            httpRequest.addHeader("accesstoken", token.getAccessToken().getValidToken());
        }

        return httpRequest;
    }
}
