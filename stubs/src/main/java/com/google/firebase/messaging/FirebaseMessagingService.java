/*
 * Stand-in for Firebase (com.google.firebase), not the real SDK: plain. No Google service is
 * reached; the app and messaging objects keep their settings, and the messaging service is an
 * ordinary Android service whose callbacks a caller (or a test) invokes.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
