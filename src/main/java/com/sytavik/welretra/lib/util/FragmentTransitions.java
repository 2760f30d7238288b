package com.sytavik.welretra.lib.util;

import android.support.v4.app.l;
import android.support.v4.app.w;

import com.sytavik.welretra.lib.ResourceIds;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;

/**
 * Picks the slide animations for a fragment transaction so the slide direction follows the layout
 * direction of the hosting activity.
 */
public class FragmentTransitions {

    public static w applySlideAnimation(final l context, final w transaction) {
        // Only LoginAwareActivity exposes isRtl, so any other context gets the transaction back
        // with no animations set.
        if (!(context instanceof LoginAwareActivity)) {
            return transaction;
        }

        if (!((LoginAwareActivity) context).isRtl()) {
            transaction.a(ResourceIds.AnimResources.slide_in_right, ResourceIds.AnimResources.slide_out_left,
                ResourceIds.AnimResources.slide_in_left, ResourceIds.AnimResources.slide_out_right);
        } else {
            // Right-to-left layouts use the mirrored slides, so content enters from the left.
            transaction.a(ResourceIds.AnimResources.slide_in_left, ResourceIds.AnimResources.slide_out_right,
                ResourceIds.AnimResources.slide_in_right, ResourceIds.AnimResources.slide_out_left);
        }

        return transaction;
    }
}
