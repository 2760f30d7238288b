/*
 * Adapter delegate for ContactItem rows that forwards row taps to an optional listener.
 */
package com.welretra.radella.ui.chat;

import android.view.View;
import android.view.ViewGroup;

import com.welretra.radella.model.ContactItem;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

public class ReceiverDelegate extends MultiTypeAdapter.ItemDelegate<ReceiverViewHolder, ContactItem> {
    public OnReceiverClickListener listener;

    @Override
    public ReceiverViewHolder createViewHolder(ViewGroup parent) {
        ReceiverViewHolder holder = ReceiverViewHolder.create(parent);
        // The listener is attached once per holder and reads holder.item at tap time, so a
        // recycled holder reports the contact it was last bound to. Taps with no listener set are
        // ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.item);
                }
            }
        });
        return holder;
    }

    @Override
    public void bind(ContactItem item, ReceiverViewHolder vh, int position) {
        vh.bind(item);
    }

    @Override
    public boolean canHandle(Object model) {
        return model instanceof ContactItem;
    }

    public interface OnReceiverClickListener {
        void onItemClick(ContactItem item);
    }
}
