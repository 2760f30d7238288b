package com.welretra.radella.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The tab at the side of the chat that tells of unread messages or a mention; tapping it jumps there. */
public class IMNewMessageBg extends LinearLayout {
    public IMNewMessageBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
