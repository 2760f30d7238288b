/*
 * Wraps another adapter and appends one footer row after its items whenever the footer state is
 * not STATE_NO_FOOTER. Positions below the wrapped item count pass through to the wrapped adapter.
 * The position equal to that count is the footer, which the FooterCreator builds and binds, with
 * view type 0x7ffffffe and id -1. Changes in the wrapped adapter arrive through WeakDataObserver
 * and are re-announced at the same positions, which holds because the footer only ever trails the
 * items.
 */
package com.welretra.radella.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welretra.radella.recyclerview.FooterCreator.FooterState;

import java.lang.ref.WeakReference;
import java.util.List;

class FooterWrapperAdapter extends RecyclerView.Adapter {
    private FooterCreator footerCreator = new LoadingFooterCreator();
    /**
     * Starts with a footer shown, built by LoadingFooterCreator.
     */
    private FooterCreator.FooterState footerState = FooterState.STATE_LOAD_MORE;
    RecyclerView.Adapter wrappedAdapter;
    /**
     * Holds the wrapper only weakly, so the wrapped adapter's observer list does not keep the
     * wrapper reachable.
     */
    WeakDataObserver observer;

    public FooterWrapperAdapter(RecyclerView.Adapter adapter) {
        this.wrappedAdapter = adapter;
        observer = new WeakDataObserver(this);
        adapter.registerAdapterDataObserver(observer);
        // Calls the superclass directly, so the stable-id flag is copied from the wrapped adapter
        // without the override below setting it back on that adapter.
        super.setHasStableIds(adapter.hasStableIds());
    }

    public void setFooterCreator(FooterCreator fc) {
        this.footerCreator = fc;
    }

    public FooterCreator getFooterCreator() {
        return footerCreator;
    }

    /**
     * Any state other than STATE_NO_FOOTER needs a creator. Example with 10 wrapped items:
     * STATE_LOAD_MORE to STATE_NO_FOOTER goes from 11 to 10 and removes position 10.
     * STATE_NO_FOOTER to STATE_LOADING goes from 10 to 11 and inserts position 10. STATE_LOAD_MORE
     * to STATE_LOADING keeps 11 and rebinds position 10. Counts are equal only between two footer
     * states, because an identical state returns early.
     */
    public void setState(FooterState state) {
        if (footerState == state)
            return;
        if (state != FooterState.STATE_NO_FOOTER && footerCreator == null)
            throw new IllegalArgumentException("you should set a footer creator first!");
        int beforecount = getItemCount();
        footerState = state;
        int postcount = getItemCount();
        if (beforecount > postcount)
            notifyItemRemoved(beforecount - 1);
        else if (beforecount < postcount)
            notifyItemInserted(postcount - 1);
        else
            notifyItemChanged(beforecount - 1);
    }

    private boolean hasFooter() {
        return footerState != FooterState.STATE_NO_FOOTER;
    }

    private boolean isFooterPosition(int position) {
        // The footer is the slot just past the wrapped items, for example position 10 when the
        // wrapped adapter holds 10.
        return hasFooter() && wrappedAdapter.getItemCount() == position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders are told apart by view type here but by position when binding, so the wrapped
        // adapter must not use 0x7ffffffe as a type of its own.
        if (hasFooter() && isFooterViewType(viewType))
            return footerCreator.createViewHolder(parent);
        else
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (isFooterPosition(pos))
            footerCreator.bind(holder, footerState);
        else
            wrappedAdapter.onBindViewHolder(holder, pos);
    }

    /**
     * With payloads the footer is still fully rebound, and the payloads are ignored.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        if (isFooterPosition(pos))
            footerCreator.bind(holder, footerState);
        else
            wrappedAdapter.onBindViewHolder(holder, pos, payloads);
    }

    @Override
    public int getItemCount() {
        if (hasFooter())
            return wrappedAdapter.getItemCount() + 1;
        else
            return wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position))
            return 0x7ffffffe;
        else
            return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (isFooterPosition(position))
            return -1;
        else
            return wrappedAdapter.getItemId(position);
    }

    /**
     * The wrapped adapter never created footer holders, so attach, detach and recycle callbacks
     * for them are swallowed rather than forwarded.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (isFooterViewType(holder.getItemViewType())) {
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (isFooterViewType(holder.getItemViewType())) {
        } else {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (isFooterViewType(holder.getItemViewType())) {
        } else {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (isFooterViewType(holder.getItemViewType())) {
            return super.onFailedToRecycleView(holder);
        } else {
            return wrappedAdapter.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Keeps the flag the same on the wrapper and on the wrapped adapter.
        super.setHasStableIds(hasStableIds);
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * These hooks receive the wrapped adapter's notifications and repeat them with the same
     * positions, since wrapped position p is also wrapper position p.
     */
    protected void onChanged() {
        notifyDataSetChanged();
    }

    protected void onItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    protected void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    protected void onItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    protected void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    /**
     * Forwards changes of the wrapped adapter without keeping the wrapper alive.
     */
    private static final class WeakDataObserver extends RecyclerView.AdapterDataObserver {
        private WeakReference<FooterWrapperAdapter> owner;

        public WeakDataObserver(FooterWrapperAdapter wrapperAdapter) {
            this.owner = new WeakReference<>(wrapperAdapter);
        }

        /**
         * If the wrapper has been garbage collected, the event is dropped and this observer stays
         * registered on the wrapped adapter, doing nothing.
         */
        @Override
        public void onChanged() {
            FooterWrapperAdapter adapter = owner.get();
            if (adapter != null)
                adapter.onChanged();
        }


        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            FooterWrapperAdapter adapter = owner.get();
            if (adapter != null)
                adapter.onItemRangeChanged(positionStart, itemCount);
        }


        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            FooterWrapperAdapter adapter = owner.get();
            if (adapter != null)
                adapter.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            FooterWrapperAdapter adapter = owner.get();
            if (adapter != null)
                adapter.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            FooterWrapperAdapter adapter = owner.get();
            if (adapter != null)
                adapter.onItemRangeRemoved(positionStart, itemCount);
        }
    }

    private boolean isFooterViewType(int viewType) {
        return viewType == 0x7ffffffe;
    }
}
