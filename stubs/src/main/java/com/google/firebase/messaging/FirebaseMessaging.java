/*
 * Stand-in for Firebase (com.google.firebase), not the real SDK: plain. No Google service is
 * reached; the app and messaging objects keep their settings, and the messaging service is an
 * ordinary Android service whose callbacks a caller (or a test) invokes.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInit;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInit;
    }
}
