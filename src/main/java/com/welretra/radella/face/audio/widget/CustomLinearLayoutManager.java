package com.welretra.radella.face.audio.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * canScrollHorizontally() yields true only when scrollEnabled is set and the superclass also returns true.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
