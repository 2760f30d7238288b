/*
 * Stand-in for Firebase (com.google.firebase), not the real SDK: plain. No Google service is
 * reached; the app and messaging objects keep their settings, and the messaging service is an
 * ordinary Android service whose callbacks a caller (or a test) invokes.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A push: its sender and its data pairs. */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
