/*
 * Inflates and binds rows of the group list for MultiTypeAdapter, taking any QunRecord model and
 * handing it to a GroupListViewHolder.
 */
package com.welretra.radella.ui.chat;

import android.view.ViewGroup;

import com.sytavik.welretra.qun.QunRecord;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

/**
 * Item delegate for the rows of the group list.
 */
public class GroupListDelegate extends MultiTypeAdapter.ItemDelegate<GroupListViewHolder, QunRecord> {

    @Override
    public GroupListViewHolder createViewHolder(ViewGroup parent) {
        return GroupListViewHolder.create(parent);
    }

    @Override
    public void bind(QunRecord group, GroupListViewHolder vh, int position) {
        vh.bind(group);
    }

    @Override
    public boolean canHandle(Object model) {
        return model instanceof QunRecord;
    }
}
