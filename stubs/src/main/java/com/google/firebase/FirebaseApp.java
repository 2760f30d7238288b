/*
 * Stand-in for Firebase (com.google.firebase), not the real SDK: plain. No Google service is
 * reached; the app and messaging objects keep their settings, and the messaging service is an
 * ordinary Android service whose callbacks a caller (or a test) invokes.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
