/*
 * A delegate that inflates one fixed layout resource and accepts only LayoutItemModel items
 * carrying that same resource id. Several instances, one per layout, can therefore share one
 * adapter without claiming each other's items. Binding only copies the model's data onto the
 * holder; subclasses extend onHolderCreated and bindItem.
 */
package com.welretra.radella.ui.widget.action;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class LayoutItem extends MultiTypeAdapter.ItemDelegate {

    public static class LayoutItemHolder extends RecyclerView.ViewHolder {
        /**
         * extra is never written in this class.
         */
        public Object data, extra;
        public LayoutItemHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LayoutItemModel {
        public Object data;
        public int layoutRes;

        public LayoutItemModel(int layoutRes) {
            this.layoutRes = layoutRes;
        }
    }

    protected int layoutRes;

    public LayoutItem(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public boolean canHandle(Object item) {
        // Both the model type and an exact layout id match are required, so a model with another
        // layout falls through to another delegate.
        return (item instanceof LayoutItemModel) && ((LayoutItemModel)item).layoutRes == layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bind(Object item, RecyclerView.ViewHolder holder, int position) {
        bindItem((LayoutItemModel)item, (LayoutItemHolder)holder, position);
    }

    public LayoutItemHolder createHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the XML layout params apply and
        // RecyclerView does the attaching.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        LayoutItemHolder holder = new LayoutItemHolder(itemView);
        onHolderCreated(holder);
        return holder;
    }

    /**
     * An empty hook, called once for each new holder before createHolder returns it.
     */
    protected void onHolderCreated(LayoutItemHolder holder) {

    }

    public void bindItem(LayoutItemModel item, LayoutItemHolder holder, int position) {
        holder.data = item.data;
    }


}
