/*
 * Round image view subclass whose setScaleType override ignores every value, so callers cannot
 * change the scale type through it.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CircleImageView extends roundimage.view.base.RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        //no effect
    }
}
