/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

/** A message's content; toJson/fromJson give the IM server's body format. */
public abstract class EMMessageBody {
    abstract JSONObject toJson() throws JSONException;

    static EMMessageBody fromJson(EMMessage.Type type, JSONObject json) {
        switch (type) {
            case TXT:
                return new EMTextMessageBody(json.optString("text"));
            case CMD:
                return new EMCmdMessageBody(json.optString("action"));
            case LOCATION:
                return new EMLocationMessageBody(json.optString("address"), json.optDouble("latitude", 0),
                        json.optDouble("longitude", 0));
            case IMAGE:
                return new EMImageMessageBody(json);
            case VOICE:
            case VIDEO:
            case FILE:
            default:
                return new EMFileMessageBody(json);
        }
    }
}
