/*
 * A Chronometer that always reports its window as visible to the superclass, so hiding or showing
 * the window never changes whether it keeps updating.
 */
package com.welretra.radella.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class IMChronometer extends Chronometer {

    public IMChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMChronometer(Context context) {
        super(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(VISIBLE);
    }

}
