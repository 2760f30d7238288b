/*
 * Fires a single "load more" callback when a vertical linear RecyclerView is scrolled to near its
 * end. attachToRecyclerView must run first, because it stores the layout manager that the checks
 * read and registers the listener. Downward scrolls and an idle stop on the last item both lead
 * into checkLoadMore. That method sets the loading flag and posts onLoadMore, and no further load
 * fires until resetLoading is called. Nothing fires at all until setLoadMoreEnabled(true) is
 * called.
 */
package com.welretra.radella.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
    /**
     * Set only by attachToRecyclerView; onScrollStateChanged and checkLoadMore dereference it, so
     * they throw a NullPointerException before attaching.
     */
    private LinearLayoutManager layoutManager;

    /**
     * True from the moment onLoadMore is posted until resetLoading, which keeps repeated scroll
     * events from queuing more loads.
     */
    private boolean loading = false;
    /**
     * Starts false, so no load is triggered until the owner enables it.
     */
    private boolean loadMoreEnabled = false;

    public void attachToRecyclerView(RecyclerView recyclerView)
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager)
        {
            LinearLayoutManager straightLayout = (LinearLayoutManager)layoutManager;
            // Anything other than a LinearLayoutManager whose getOrientation() equals VERTICAL falls through to
            // the AssertionError.
            if (straightLayout.getOrientation() == LinearLayoutManager.VERTICAL)
            {
                this.layoutManager = straightLayout;

                recyclerView.addOnScrollListener(this);

                return;
            }
        }
        throw new AssertionError("can be only add to recyclerview with VERTICAL LinearLayoutManager");
    }

    /**
     * Call when a load has finished so that the next scroll near the end can trigger another.
     */
    public void resetLoading()
    {
        loading = false;
    }

    /**
     * Disabling stops future triggers but does not clear a loading flag that is already set.
     */
    public void setLoadMoreEnabled(boolean enabled)
    {
        loadMoreEnabled = enabled;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE)
        {
            // When scrolling stops on the adapter's last index, the check runs again after 400 ms.
            // For example, with 20 items it runs when findLastVisibleItemPosition() is 19.
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            int lastIndex = recyclerView.getAdapter().getItemCount()-1;
            if(lastPosition == lastIndex) {
                // The runnable recomputes positions when it runs, so a list scrolled away during
                // the delay will not trigger.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore(recyclerView);
                    }
                }, 400);
            }
        }
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy)
    {
        if (dy <= 0) return; // only handle scrolling toward the end of the list
        // Reads the RecyclerView's current layout manager, not the stored field.
        if (((LinearLayoutManager)recyclerView.getLayoutManager()).getOrientation() != LinearLayoutManager.VERTICAL) return;

        checkLoadMore(recyclerView);
    }

    /**
     * Triggers when the first visible index plus the number of attached child views reaches one
     * less than the item count. With 20 items and 5 children: first visible 14 gives 19 >= 19,
     * which loads; first visible 13 gives 18, which does not.
     */
    protected void checkLoadMore(final RecyclerView recyclerView) {
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading || !loadMoreEnabled) return; // still loading or no more data
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            // Set before posting so that another scroll event arriving before the runnable runs
            // sees loading and returns.
            loading = true;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(EndlessScrollListener.this);
                }
            });
        }
    }

    /**
     * Receives this listener so the implementation can call resetLoading or setLoadMoreEnabled
     * once its data arrives.
     */
    public abstract void onLoadMore(EndlessScrollListener listener);
}
