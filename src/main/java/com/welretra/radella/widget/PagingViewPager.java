/*
 * View pager whose swiping can be switched off. While disabled it neither intercepts nor handles
 * touches, so the pages stay put and the touches go elsewhere.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagingViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public PagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores touch events while paging is disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here keeps the pager from taking a drag away from its children while
        // paging is off.
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
