/*
 * Names the side a bubble's arrow sits on, with int codes 0 to 4 for layout attributes;
 * mapIntToValue turns a code back into a constant, and isRtl reads the layout direction from the
 * current configuration.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.view.View;

public enum BubbleLegOrientation {
    START(0),
    END(1),
    TOP(2),
    BOTTOM(3),
    NONE(4),;

    private int mValue = 0 ;
    BubbleLegOrientation(int val) {
        mValue = val ;
    }

    /**
     * Scans every constant in turn, so a code that matches none, such as 7, falls back to NONE.
     */
    public static BubbleLegOrientation mapIntToValue(final int pValue) {
        for (BubbleLegOrientation value : BubbleLegOrientation.values()) {
            if (pValue == value.getIntValue()) {
                return value;
            }
        }
        return getDefault() ;
    }
    public static BubbleLegOrientation getDefault() {
        return NONE ;
    }

    public int getIntValue() {
        return mValue ;
    }

    public static boolean isRtl(Context context){
        int direction = context.getResources().getConfiguration().getLayoutDirection();
        return (View.LAYOUT_DIRECTION_RTL == direction);
    }
}
