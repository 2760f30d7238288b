/*
 * Holds the uid, mobile and email that UserLookupRequest reads from a successful reply.
 */
package com.sytavik.accountkit.internal.request;

import com.sytavik.accountkit.internal.util.JsonUtil;

import org.json.JSONObject;

public class UserInfo {
    public String uid;
    public String mobile;
    public String email;

    /**
     * Reads the three keys straight from the given object, so they must sit at the top level of
     * the reply.
     */
    public static UserInfo parse(JSONObject json) {
        String uid = JsonUtil.optString(json, "uid");
        String mobile = JsonUtil.optString(json, "mobile");
        String email = JsonUtil.optString(json, "email");

        UserInfo info = new UserInfo();
        info.uid = uid;
        info.mobile = mobile;
        info.email = email;

        return info;
    }
}
