package com.welretra.radella.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.EMClient;

/**
 * Keeps the IM connection: once started, it checks every minute and logs in again when the user
 * is logged in to the app but the IM client is not connected, unless keep-alive is disabled
 * (after a repeated wrong password).
 */
class ConnectionKeeper {
    static volatile boolean keepAliveDisabled;
    private static final long INTERVAL = 60 * 1000;
    private static Runnable check;

    static synchronized void start(final Context context) {
        if (check != null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        check = new Runnable() {
            @Override
            public void run() {
                if (!keepAliveDisabled && ImUtils.isLoggedIn() && !EMClient.getInstance().isConnected()) {
                    ImUtils.reLogin(context);
                }
                handler.postDelayed(this, INTERVAL);
            }
        };
        handler.postDelayed(check, INTERVAL);
    }
}
