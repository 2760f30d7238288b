/*
 * Vertical paging needs two parts that must match. swapXY maps each touch event's vertical
 * position onto the pager's horizontal axis before ViewPager sees it, and the page transformer
 * cancels the horizontal slide and replaces it with a vertical one.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages vertically: touch events have their axes swapped, and each page is
 * drawn shifted so that the horizontal paging shows as vertical.
 */
public class OverScrollPager extends ViewPager {

    public OverScrollPager(Context context) {
        this(context, null);
    }

    public OverScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position runs from -1 to 1 for pages entering or leaving: translationX cancels
                // the normal horizontal offset, and translationY moves the page by the same
                // fraction of its height.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Each coordinate is scaled as a fraction of the other axis. On a 1080x1920 view, a touch
        // at (0,1920) becomes (1080,0).
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // Swapping twice restores the original coordinates, so children receive the event
        // unchanged when it is not intercepted.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }
}
