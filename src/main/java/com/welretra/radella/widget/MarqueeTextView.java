/*
 * Text view that always reports itself focused, so focus-dependent behavior such as marquee
 * scrolling runs without real focus.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean isFocused() {
        return true;
    }
}
