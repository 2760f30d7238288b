/*
 * A SwipeRefreshLayout that inflates a layout containing a RecyclerView and drives both
 * pull-to-refresh and load-more. It gives the RecyclerView a linear layout manager that ignores
 * child focus requests. A pull or triggerRefresh sets the refreshing flag and runs the refresh
 * handler. Scrolling to the end makes the EndlessScrollListener switch the footer to STATE_LOADING
 * and run the load callback; the caller then reports the outcome through setState and
 * setRefreshing(false). setAdapter wraps the adapter in a FooterWrapperAdapter, and setState keeps
 * that wrapper's footer, the swipe gesture and the listener's load-more switch in step.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.recyclerview.FooterCreator.FooterState;
import com.silkroadpk.meelan.R;

/**
 * A SwipeRefreshLayout hosting a RecyclerView whose adapter is wrapped with a load-more footer.
 */
public class MNRecyclerView extends SwipeRefreshLayout {

    private boolean refreshing = false;
    /**
     * Holds the caller's choice from setLoadEnabled; setState toggles swiping around STATE_LOADING
     * only while this is true, so a caller's disable is never undone there.
     */
    private boolean loadEnabled = true;
    private RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private Runnable refreshHandler;
    private Runnable footerLoadCallback;
    private FooterCreator footerCreator;
    private FooterState state;

    private RecyclerView.Adapter adapter;

    public MNRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this view must come first, because findRecyclerView scans only direct
        // children and the layout must put the RecyclerView there.
        LayoutInflater.from(context).inflate(R.layout.mn_recycler_view, this);

        setOnRefreshListener(getOnRefreshListener());

        recyclerView = findRecyclerView(this);
        recyclerView.setLayoutManager(new FocusFreeLayoutManager(context));

        scrollListener = getScrollListener();
        scrollListener.attachToRecyclerView(recyclerView);

        // Runs after scrollListener is assigned, since setState uses it; with no adapter yet, only
        // the swipe and load-more switches are set.
        setState(FooterState.STATE_NO_FOOTER);
    }

    private RecyclerView findRecyclerView(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof RecyclerView)
                return (RecyclerView) child;
        }
        return null;
    }

    private EndlessScrollListener getScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(EndlessScrollListener instance) {
                // The state is set before the callback runs, so a callback that answers at once,
                // for example with STATE_LOAD_COMPLETE, is not overwritten.
                setState(FooterState.STATE_LOADING);
                if (footerLoadCallback != null)
                    footerLoadCallback.run();
            }
        };
    }

    private OnRefreshListener getOnRefreshListener() {
        return new OnRefreshListener() {
            @Override
            public void onRefresh() {
                triggerRefresh();
            }
        };
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        // The superclass is called only when its spinner state actually changes, but the internal
        // flag and the load-more switch are always updated.
        if (this.isRefreshing() != refreshing)
            super.setRefreshing(refreshing);
        setInternalRefreshing(refreshing);
    }

    private void setInternalRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Load-more is allowed again only when refreshing ends with the footer in STATE_LOAD_MORE
        // or STATE_LOADING; for example, ending a refresh in STATE_LOAD_COMPLETE keeps it off.
        if (!refreshing && state != FooterState.STATE_NO_FOOTER && state != FooterState.STATE_LOAD_COMPLETE)
            scrollListener.setLoadMoreEnabled(true);
        else
            scrollListener.setLoadMoreEnabled(false);
    }

    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
        setEnabled(enabled);
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    public void setState(FooterState state) {
        this.state = state;
        FooterWrapperAdapter adapter = getFooterWrapperAdapter();
        if (adapter != null)
            adapter.setState(state);
        // Swiping is turned off during STATE_LOADING, so no refresh can start then, and turned
        // back on for every other state.
        if (loadEnabled)
            setEnabled(state != FooterState.STATE_LOADING);
        // Leaving STATE_LOADING releases the listener's loading flag; STATE_LOADING itself leaves
        // the load-more switch as it was.
        if (state != FooterState.STATE_LOADING)
            scrollListener.resetLoading();

        if (state == FooterState.STATE_LOAD_COMPLETE || state == FooterState.STATE_NO_FOOTER)
            scrollListener.setLoadMoreEnabled(false);
        else if (state == FooterState.STATE_LOAD_MORE) {
            scrollListener.setLoadMoreEnabled(true);
        }
    }

    public FooterState getState() {
        return state;
    }

    public void setFooterCreator(FooterCreator fc) {
        footerCreator = fc;
        // The creator reaches the wrapper before setState, so the wrapper's creator check passes
        // when the footer is shown.
        FooterWrapperAdapter adapter = getFooterWrapperAdapter();
        if (adapter != null)
            adapter.setFooterCreator(fc);
        if (fc != null)
            setState(FooterState.STATE_LOAD_MORE);
        else
            setState(FooterState.STATE_NO_FOOTER);
    }

    public FooterCreator getFooterCreator() {
        // Reads the wrapper rather than the footerCreator field, so this returns null until
        // setAdapter has been called.
        FooterWrapperAdapter adapter = getFooterWrapperAdapter();
        if (adapter != null) {
            return adapter.getFooterCreator();
        } else
            return null;
    }

    /**
     * register a func to be called when onRefresh() is called
     *
     * @param runnable called each time the refreshing process is triggered
     */
    public void setRefreshHandler(Runnable runnable) {
        refreshHandler = runnable;
    }

    /**
     * refresh data manually
     */
    public void triggerRefresh() {
        setRefreshing(true);
        if (refreshHandler != null)
            refreshHandler.run();
    }

    /**
     * set callback invoked when the list scrolls to the footer and more items should be loaded
     *
     * @param callback a simple Runnable which notify you to take some action
     */
    public void setFooterLoadCallback(Runnable callback) {
        footerLoadCallback = callback;
    }

    public FooterWrapperAdapter getFooterWrapperAdapter() {
        RecyclerView.Adapter wrappedAdapter = recyclerView.getAdapter();
        if (wrappedAdapter != null && wrappedAdapter instanceof FooterWrapperAdapter)
            return (FooterWrapperAdapter) wrappedAdapter;
        else
            return null;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // The wrapper receives the earlier creator, but the state is reset to STATE_NO_FOOTER, so
        // the footer stays hidden until setState or setFooterCreator is called.
        FooterWrapperAdapter wrapper = wrapAdapter(adapter);
        if (footerCreator != null)
            wrapper.setFooterCreator(footerCreator);
        recyclerView.setAdapter(wrapper);
        setState(FooterState.STATE_NO_FOOTER);
    }

    /**
     * @return the adapter that has been set, unwrapped
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * @return add footer feature to MNRecyclerView. you should override this method if you use
     * your own FooterWrapperAdapter
     */
    public FooterWrapperAdapter wrapAdapter(RecyclerView.Adapter adapter) {
        return new FooterWrapperAdapter(adapter);
    }

    public void scrollToPosition(int pos) {
        recyclerView.scrollToPosition(pos);
    }

    /**
     * @return the visible range of this recycleview, the result is <firstVisible, count>, like an
     * subList of indecies.
     */
    public Pair<Integer, Integer> getRecycleViewVisableRange() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
        int itemCount = recyclerView.getChildCount();
        int first = layoutManager.findFirstVisibleItemPosition();
        // Uses the unwrapped adapter's count, so the footer row is excluded; first 8, 5 children
        // and 10 items shrink the count to 2. first is -1 when nothing is visible.
        if (itemCount + first > adapter.getItemCount()) {
            // a temporary situation but accessible
            itemCount = adapter.getItemCount() - first;
        }
        return new Pair<>(first, itemCount);

    }

    public RecyclerView getInternalRecyclerView() {
        return recyclerView;
    }

    /**
     * Returning true from both overloads reports the focus request as handled, so the RecyclerView
     * does not scroll to bring a newly focused child into view.
     */
    private static class FocusFreeLayoutManager extends LinearLayoutManager {
        public FocusFreeLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child,
                                           View focused) {
            return true;
        }

        @Override
        public boolean onRequestChildFocus(RecyclerView parent, View child, View focused) {
            return true;
        }
    }

    /**
     * @return clamp the two int, to a scope precisely computed by realSize - 1
     */
    public Pair<Integer, Integer> clampRange(int start, int end) {
        // Only the upper bound is clamped: with 10 items, 15 becomes 9, negative values pass
        // unchanged, and an empty adapter yields -1.
        start = clampPosition(start);
        end = clampPosition(end);
        return new Pair<Integer, Integer>(start, end);
    }

    public Integer clampPosition(int position) {
        return position > adapter.getItemCount() - 1 ? adapter.getItemCount() - 1 : position;

    }
}
