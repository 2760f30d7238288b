/*
 * Stand-in for the Kochava tracker's install referrer receiver (com.kochava.base:tracker, not
 * served): it keeps the "referrer" extra of the Play Store's INSTALL_REFERRER broadcast in the
 * tracker's preferences; nothing is sent to an attribution service.
 */
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    static final String PREFS = "kochava_tracker";
    static final String KEY_REFERRER = "install_referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_REFERRER, referrer).apply();
    }
}
