/*
 * Plugs QuickViewHolder into MultiTypeAdapter for any BaseUser item and hands each new holder the
 * adapter's callbacks and events. A full bind fills the whole card, while a bind with payloads
 * redraws only the follow button.
 */
package com.welretra.radella.ui.user.follow;

import android.view.ViewGroup;

import com.sytavik.welretra.protocol.model.BaseUser;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import java.util.List;

/**
 * Adapter for quick profile preview
 */
public class QuickViewAdapter extends MultiTypeAdapter.ItemDelegate<QuickViewHolder, Object> {

    /**
     * Copied into each holder when it is created, so assigning new callbacks or events later
     * affects only holders created afterwards. events must be set before holders are created,
     * because the holder's click handlers use it.
     */
    public QuickViewHolder.QuickViewCallbacks callbacks = FollowButtonStates.createDefault();
    public UserEvents events;

    @Override
    public boolean canHandle(Object o) {
        return o instanceof BaseUser;
    }

    @Override
    public QuickViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bind(Object o, QuickViewHolder holder, int position) {
        bindUser((BaseUser) o, holder, position);
    }

    public QuickViewHolder createHolder(ViewGroup parent) {
        QuickViewHolder userHolder = QuickViewHolder.create(parent);
        userHolder.events = events;
        userHolder.callbacks = callbacks;
        return userHolder;
    }

    public void bindUser(BaseUser user, QuickViewHolder holder, int position) {
        holder.bind(user);
    }

    @Override
    public void bindWithPayloads(Object o, QuickViewHolder holder, int i, List list) {
        bindPartial((BaseUser) o, holder, i, list);
    }

    public void bindPartial(BaseUser user, QuickViewHolder holder, int position, List payloads) {
        // Any non-null payload list reruns only bindFollowButton, which uses the user stored by
        // the holder's last full bind rather than the user argument.
        if (payloads != null) {
            holder.bindFollowButton();
        } else {
            holder.bind(user);
        }
    }
}
