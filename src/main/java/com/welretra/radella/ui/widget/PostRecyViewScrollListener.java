/*
 * Finds which post cells in a RecyclerView are candidates for playback once scrolling settles, and
 * works only while the host fragment is both resumed and visible. A pause or a hidden fragment
 * detaches the callback's context, and a scan that checks every visible position attaches it
 * again. scheduleScrollCheck posts a delayed idle check, and while such a check is pending, idle
 * events from the RecyclerView itself are ignored. Each scan reports the first candidate and the
 * last checked cell to the optional VisibleRangeListener.
 */
package com.welretra.radella.ui.widget;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sytavik.welretra.lib.ui.LazyFragment;
import com.welretra.radella.player.CellVideoView;

public class PostRecyViewScrollListener extends RecyclerView.OnScrollListener implements LifecycleObserver, LazyFragment.VisibilityListener {
    private boolean hostResumed = false;
    private boolean scrollEnabled = true;
    private PostCellView.DataBindStrategy visibilityCallback;
    /**
     * scrollCount grows with each scheduled check for a real scroll, and lastScrollCount catches
     * up when a scheduled check runs; while they differ, other idle events are skipped.
     */
    private int scrollCount, lastScrollCount;
    private VisibleRangeListener visibleRangeListener;

    /**
     * Registers itself with the host's lifecycle and visibility, so the host must be a
     * LazyFragment that is still alive.
     */
    public PostRecyViewScrollListener(PostCellView.DataBindStrategy visibilityCallback, LazyFragment host) {
        this.visibilityCallback = visibilityCallback;
        host.getLifecycle().addObserver(this);
        host.addVisibilityListener(this);
    }

    public PostRecyViewScrollListener setVisibleRangeListener(VisibleRangeListener listener) {
        visibleRangeListener = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        scrollEnabled = visible;

        // Hiding also detaches the callback's context; showing only re-enables scanning until the
        // next scan reattaches it.
        if (!scrollEnabled) {
            visibilityCallback.attachContext(null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onHostResume() {
        hostResumed = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onHostPause() {
        hostResumed = false;
        visibilityCallback.attachContext(null);
    }

    /**
     * For example, two calls with scrolled true raise scrollCount to 2. Each run sets
     * lastScrollCount to the current count before checking, so the delayed run itself always
     * passes the count test.
     */
    public void scheduleScrollCheck(RecyclerView recyclerView, boolean scrolled) {
        scrollCount += scrolled ? 1 : 0;
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lastScrollCount = scrollCount;
                onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
            }
        }, 20);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Nothing is scanned unless the host is resumed and visible.
        if (!hostResumed || !scrollEnabled) {
            return;
        }

        // Only check once scrolling has settled and no newer check is pending
        if (newState != RecyclerView.SCROLL_STATE_IDLE || lastScrollCount != scrollCount) {
            return;
        }

        RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
        if (rvLayoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvLayoutManager;
            checkVisibleItems(recyclerView, linearLayoutManager);
        }
    }

    /**
     * Scans the visible positions in order and skips views that are not PostCellView. The scan
     * stops at the first fully visible cell whose checkPlayable returns true. Otherwise
     * candidateIndex ends at the last cell checked. If no post cell is found, both reported values
     * stay -1.
     */
    private void checkVisibleItems(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager) {
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        boolean isCellularAvailable = CellVideoView.isAvailable(recyclerView.getContext());

        int firstCandidate = -1, candidateIndex = -1, i = firstVisible;
        for (; i <= lastVisible; ++i) {
            View childAt = linearLayoutManager.findViewByPosition(i);
            if (childAt == null || !(childAt instanceof PostCellView)) {
                continue;
            }

            if (firstCandidate < 0) {
                firstCandidate = i;
            }

            PostCellView cell = (PostCellView) childAt;
            boolean partialVisible = false;
            if (firstVisible == i) {
                // The first cell counts as partly visible when more than a third of it is above
                // the top, using integer division: with height 300, a top of -120 is below -100,
                // so it is deselected and skipped.
                if (childAt.getTop() < -childAt.getHeight() / 3) {
                    partialVisible = true;
                    cell.setSelectedState(false);
                }
            } else if (lastVisible == i) {
                // The same one-third rule applies to the last cell, measured as the part below the
                // RecyclerView's bottom.
                if (childAt.getBottom() - recyclerView.getHeight() > childAt.getHeight() / 3) {
                    partialVisible = true;
                    cell.setSelectedState(false);
                }
            }

            if (partialVisible) {
                candidateIndex = i;
                continue;
            }

            boolean playable = cell.checkPlayable(isCellularAvailable);
            if (playable) {
                candidateIndex = i;
                break;
            }

            candidateIndex = i;
        }

        // The context is reattached only when the loop ran past the last position without stopping
        // at a playable cell.
        if( i > lastVisible ){
            // all checked
            if( visibilityCallback != null ){
                visibilityCallback.attachContext(recyclerView.getContext());
            }
        }

        if( visibleRangeListener != null ){
            visibleRangeListener.onVisibleRangeChanged(firstCandidate, candidateIndex);
        }
    }

    /**
     * Receives the first post cell position and the last cell checked, or -1 for both when there
     * were none.
     */
    public interface VisibleRangeListener {
        void onVisibleRangeChanged(int startVideo, int stopVideo);
    }
}
