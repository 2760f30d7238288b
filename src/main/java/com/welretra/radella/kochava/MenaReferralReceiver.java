/*
 * Passes each referral broadcast this receiver gets to the Kochava library's ReferralReceiver,
 * giving it the same context and intent; a second private step then runs after the forward.
 */
package com.welretra.radella.kochava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.base.ReferralReceiver;

public class MenaReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        forwardToReferral(context, intent);

        skipLegacyReceiver(context, intent);
    }

    private void forwardToReferral(Context context, Intent intent) {
        // A new library receiver is built for every broadcast, so nothing is kept between
        // deliveries.
        ReferralReceiver receiver = new ReferralReceiver();
        receiver.onReceive(context, intent);
    }

    private void skipLegacyReceiver(Context context, Intent intent) {
    }

}
