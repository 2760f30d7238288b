/*
 * A MultiTypeAdapter delegate that claims SettingItem objects, creates SettingItemHolder rows and
 * binds each one with the same SettingItemSizes. The no-argument constructor uses sizes whose
 * fields all start null, so binding then leaves the layout's own dimensions untouched.
 */
package com.welretra.radella.ui.widget.action;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class DebugSectionBinder extends MultiTypeAdapter.ItemDelegate {

    private SettingItemHolder.SettingItemSizes sizes;

    public DebugSectionBinder() {
        this.sizes = new SettingItemHolder.SettingItemSizes();
    }

    public DebugSectionBinder(SettingItemHolder.SettingItemSizes sizes) {
        this.sizes = sizes;
    }

    @Override
    public boolean canHandle(Object item) {
        return item instanceof SettingItem;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bind(Object item, RecyclerView.ViewHolder holder, int position) {
        // These casts rely on canHandle having accepted the item and on the holder having come
        // from createViewHolder.
        bindItem((SettingItem)item, (SettingItemHolder)holder, position);
    }

    public SettingItemHolder createHolder(ViewGroup parent) {
        return SettingItemHolder.create(parent);
    }

    public void bindItem(SettingItem item, SettingItemHolder holder, int position) {
        holder.bind(item, sizes);
    }
}
