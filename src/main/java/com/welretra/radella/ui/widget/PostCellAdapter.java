/*
 * RecyclerView adapter that holds no data itself: item count, view type and binding all go to a
 * replaceable ItemDelegate, and each view type doubles as the layout resource inflated for its
 * row. The nested delegates compose: ListItemDelegate serves a copied list under one view type,
 * HeaderItemDelegate puts a single header row ahead of a body delegate, and CompositeDelegate
 * joins several delegates end to end through cumulative offsets. With no delegate the adapter
 * shows no rows.
 */
package com.welretra.radella.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PostCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; onCreateViewHolder then takes one from the parent's context and keeps it.
     */
    private LayoutInflater inflater;
    private ItemDelegate delegate;

    public PostCellAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setDelegate(ItemDelegate delegate) {
        this.delegate = delegate;
        // Count and view types come from the delegate, so a swap needs a full refresh.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // Delegates must therefore return layout resource ids from getItemViewType.
        View view = inflater.inflate(viewType, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (delegate != null) {
            delegate.bindItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return delegate == null ? 0 : delegate.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate == null ? 0 : delegate.getItemViewType(position);
    }

    public interface ItemDelegate {
        void bindItem(RecyclerView.ViewHolder holder, int position);

        int getItemViewType(int position);

        int getItemCount();
    }

    public interface ItemBinder<T> {
        void bind(RecyclerView.ViewHolder holder, T data);
    }

    public static class HeaderItemDelegate<T> implements ItemDelegate {

        private int headerViewType;
        public ItemDelegate bodyDelegate;
        public T headerItem;

        public ItemBinder<T> binder;

        public HeaderItemDelegate(int viewType) {
            headerViewType = viewType;
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the header; later positions drop by one for the body, so adapter
            // position 3 binds body item 2.
            if (isHeader(position)) {
                bindHeader(holder, headerItem);
            } else {
                if (bodyDelegate != null) {
                    bodyDelegate.bindItem(holder, toBodyPosition(position));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return headerViewType;
            } else {
                return bodyDelegate != null ? bodyDelegate.getItemViewType(toBodyPosition(position)) : 0;
            }
        }

        @Override
        public int getItemCount() {
            int rs = bodyDelegate != null ? bodyDelegate.getItemCount() : 0;
            // The header shows only with a non-empty body: 4 body rows give 5, and an empty or
            // missing body gives 0 rather than a lone header.
            return rs > 0 ? rs + 1 : 0;
        }

        protected void bindHeader(RecyclerView.ViewHolder holder, T headerItem) {
            if (binder != null) {
                binder.bind(holder, headerItem);
            }
        }

        protected boolean isHeader(int position) {
            return position == 0;
        }


        protected int toBodyPosition(int position) {
            return position - 1;
        }
    }


    public static class ListItemDelegate<T> implements ItemDelegate {
        /**
         * Own copy of the list: setItems clears it and copies the given elements in, and null
         * leaves it empty.
         */
        public final List<T> items = new ArrayList<T>(1);

        public int viewType;
        public ItemBinder<T> binder;

        public ListItemDelegate() {

        }

        public void setItems(List<T> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }

            T item = items.get(position);
            bindData(holder, item);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        protected void bindData(RecyclerView.ViewHolder holder, T item) {
            if (binder != null) {
                binder.bind(holder, item);
            }
        }
    }


    public static class CompositeDelegate implements ItemDelegate {
        public final ArrayList<ItemDelegate> delegates = new ArrayList<>();

        /**
         * offsets[i] is the running row total through delegate i, which is the exclusive end of
         * its positions. offsets and count change only in rebuildOffsets, so call it after
         * children are added, removed or resized. Child counts 2, 0, 3 give [2, 2, 5] and count 5.
         */
        private ArrayList<Integer> offsets = new ArrayList<>();
        private int count = 0;

        public void rebuildOffsets() {
            count = 0;
            int n = delegates.size();
            offsets.clear();
            offsets.ensureCapacity(n);

            for (ItemDelegate d : delegates) {
                count += d.getItemCount();
                offsets.add(count);
            }
        }

        /**
         * First position of delegate index, read as the previous delegate's end; index 0 or an
         * out-of-range index gives 0. With [2, 2, 5], getOffset(2) is 2.
         */
        public int getOffset(int index) {
            index--;
            return index >= 0 && index < offsets.size() ? offsets.get(index) : 0;
        }

        /**
         * Returns (delegate index, position within it) for the first end offset above position.
         * With [2, 2, 5], position 3 passes index 0 and the empty index 1 and gives (2, 1). A
         * position at or past the total leaves the index at offsets.size() and the local position
         * at 0.
         */
        protected Pair<Integer, Integer> locate(int position) {
            int localPosition = 0;
            int i = 0;
            int lastOffset = 0;
            for (; i < offsets.size(); i++) {
                int offset = offsets.get(i);
                if (position < offset) {
                    localPosition = position - lastOffset;
                    break;
                }
                lastOffset = offset;
            }
            return new Pair<Integer, Integer>(i, localPosition);
        }

        protected Pair<ItemDelegate, Integer> findDelegate(int position) {
            Pair<Integer, Integer> pair = locate(position);
            int k = pair.first;
            int offset = pair.second;
            Pair<ItemDelegate, Integer> ret = null;

            ItemDelegate dg = null;
            if (k >= 0 && k < delegates.size()) {
                dg = delegates.get(k);
            }

            // An index outside the list, or a local position beyond the child's current count,
            // gives null, so nothing is bound and the view type is 0.
            if (dg != null && offset >= 0 && offset < dg.getItemCount()) {
                ret = new Pair<ItemDelegate, Integer>(dg, offset);
            }
            return ret;
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            Pair<ItemDelegate, Integer> pair = findDelegate(position);
            if (pair != null) {
                pair.first.bindItem(holder, pair.second);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Pair<ItemDelegate, Integer> pair = findDelegate(position);
            return pair != null ? pair.first.getItemViewType(pair.second) : 0;
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }


}
