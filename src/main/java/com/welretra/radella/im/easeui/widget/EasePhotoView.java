package com.welretra.radella.im.easeui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** The picture of the big-image page, fitted to the screen. */
public class EasePhotoView extends AppCompatImageView {
    public EasePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
