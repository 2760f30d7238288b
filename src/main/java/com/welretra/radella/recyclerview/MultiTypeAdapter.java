/*
 * A RecyclerView adapter that hands each item to a pluggable delegate. Delegates registered with
 * addDelegate get integer keys, and those keys serve as view types. getItemViewType returns the
 * key of the first delegate whose canHandle accepts the item. Holder creation, binding, item ids
 * and the attach, detach and recycle hooks then go to the delegate chosen by that type. Items are
 * held in an ItemStore; the mutating methods change the store first and then notify RecyclerView
 * of the matching range.
 */
package com.welretra.radella.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter
{

    /**
     * Keys are view types. addDelegate assigns 0, 1, 2, … in order, so each key equals its index,
     * which delegateAt depends on.
     */
    private SparseArray<ItemDelegate> providers = new SparseArray<>();

    /**
     * Protected so subclasses can install their own store; SectionAdapter replaces it in its
     * constructor.
     */
    protected ItemStore dataSource = new ListItemStore(null);

    public MultiTypeAdapter() {
    }

    /**
     * With delegates at keys 0 and 1, size() is 2 and the new delegate gets key 2; the loop only
     * moves past a key that is already taken.
     */
    public void addDelegate(ItemDelegate delegate)
    {
        int index = providers.size();
        while (providers.get(index) != null) ++index;

        providers.put(index, delegate);
    }

    public void setItems(List itemList)
    {
        setDataSource(new ListItemStore(itemList));
    }

    public void setDataSource(ItemStore ds) {
        dataSource = ds;
        notifyDataSetChanged();
    }

    public ItemStore getDataSource()
    {
        return dataSource;
    }

    /**
     * Returns -1 for a null object or store; otherwise it returns whatever the store's indexOf
     * gives.
     */
    public int positionOf(Object obj) {
        if (dataSource == null || obj == null) return -1;

        return dataSource.indexOf(obj);
    }

    /**
     * itemList must be non-null because its size is read after the store has been changed.
     */
    public void insertItems(int offset, List itemList) {
        dataSource.addAll(offset, itemList);

        notifyItemRangeInserted(offset, itemList.size());
    }

    /**
     * The store removal and the notified range use the same offset and count, so they must
     * describe the same items.
     */
    public void removeItems(int offset, int count) {
        dataSource.removeRange(offset, count);
        notifyItemRangeRemoved(offset, count);
    }

    public void removeItem(Object obj) {
        int index = dataSource.indexOf(obj);
        if (index >= 0) {
            removeItems(index, 1);
        }
    }

    public Object getItem(int position)
    {
        return dataSource.get(position);
    }

    /**
     * Delegates are asked in key order, so the one registered first wins when several accept an
     * item. A null item, or an item no delegate accepts, ends in a NullPointerException.
     */
    private int typeOf(Object item)
    {
        if (item != null)
        {
            int count = providers.size();
            for (int i = 0; i < count; ++i)
            {
                if (providers.valueAt(i).canHandle(item))
                {
                    return providers.keyAt(i);
                }
            }
        }
        throw new NullPointerException("no provider for " + item.getClass());
    }

    /**
     * Takes a view type; this works as an index only because keys equal their indices.
     */
    private ItemDelegate delegateAt(int position)
    {
        return providers.valueAt(position);
    }

    @Override
    public int getItemViewType(int position) {
        return typeOf(dataSource.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegateAt(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = dataSource.get(position);
        // Uses the view type saved in the holder rather than asking the delegates again.
        delegateAt(holder.getItemViewType()).bind(item, holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty or null payload list means a full rebind.
        if (payloads == null || payloads.size() == 0) {
            onBindViewHolder(holder, position);
            return;
        }

        // update by payloads
        Object item = dataSource.get(position);
        delegateAt(holder.getItemViewType()).bindWithPayloads(item, holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return (dataSource != null) ? dataSource.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // In-range positions ask the item's delegate, whose default id is -1. Any other position
        // falls back to RecyclerView's default id.
        if (dataSource != null && dataSource.size() > 0 && dataSource.size() > position) {
            return delegateAt(typeOf(dataSource.get(position))).itemId(dataSource.get(position), position);
        }

        return super.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Passes the holder to the delegate selected by holder.getItemViewType(), as do the two overrides below.
        delegateAt(holder.getItemViewType()).onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegateAt(holder.getItemViewType()).onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegateAt(holder.getItemViewType()).onViewDetached(holder);
    }

    /**
     * Subclasses must implement canHandle, createViewHolder and bind; the other methods are
     * optional hooks. The adapter passes raw objects, so T and VH are not checked at compile time.
     */
    public static abstract class ItemDelegate<VH extends RecyclerView.ViewHolder, T> {

        abstract public boolean canHandle(Object obj);

        abstract public VH createViewHolder(ViewGroup parent);

        abstract public void bind(T item, VH holder, int position);

        public void bindWithPayloads(T item, VH holder, int position, List payloads) {
            // falls back to a full bind
            bind(item, holder, position);
        }

        public long itemId(T item, final int position) {
            return -1;
        }

        public void onViewAttached(VH holder) {
        }

        public void onViewDetached(VH holder) {
        }

        public void onViewRecycled(VH holder) {
        }

    }
}
