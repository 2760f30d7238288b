/*
 * Overscroll container that creates its own pager as the inner view and allows vertical overscroll
 * only at the end, while that pager shows the last page of a non-empty adapter.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

public class OverScrollViewPager extends OverscrollContainer {


    public OverScrollViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public OverScrollViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    protected OverScrollPager createOverscrollView(){
        OverScrollPager vp = new OverScrollPager(getContext());
        vp.setId(View.generateViewId());
        return vp;
    }

    @Override
    protected View newOverscrollView() {
        return createOverscrollView();
    }


    @Override
    protected OverscrollDirection getOverscrollDirection() {
        return OverscrollDirection.Vertical;
    }

    @Override
    protected boolean canOverscrollAtStart() {
        return false;
    }

    @Override
    protected boolean canOverscrollAtEnd() {
        OverScrollPager overscrollView = (OverScrollPager) getOverscrollView();
        PagerAdapter adapter = overscrollView.getAdapter();

        // With no adapter, or one with no pages, there is no last page, so overscroll is refused.
        if(adapter == null || adapter.getCount()<=0){
            return false;
        }else {
            int pagePosition = overscrollView.getCurrentItem();
            int pageCount = adapter.getCount();
            // For an adapter with 5 pages, only current item 4 allows overscroll at the end.
            return pagePosition == pageCount - 1;
        }


    }


}
