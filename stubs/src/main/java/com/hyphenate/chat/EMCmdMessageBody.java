/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

/** A command: an action string for the receiver's code; command messages are not stored. */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("action", action);
    }
}
