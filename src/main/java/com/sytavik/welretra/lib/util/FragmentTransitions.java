/*
 * Sets a fragment transaction's enter, exit, pop-enter and pop-exit animations to horizontal
 * slides whose direction follows the activity's right-to-left flag, and returns the transaction
 * unchanged when the activity is not a LoginAwareActivity.
 */
package com.sytavik.welretra.lib.util;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.sytavik.welretra.lib.R;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;

public class FragmentTransitions {

    public static FragmentTransaction applySlideAnimation(final FragmentActivity context, final FragmentTransaction transaction) {
        if (!(context instanceof LoginAwareActivity)) {
            return transaction;
        }

        // In left-to-right layouts new content slides in from the right and back navigation
        // reverses it; right-to-left swaps both directions.
        if (!((LoginAwareActivity) context).isRtl()) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        }

        return transaction;
    }
}
