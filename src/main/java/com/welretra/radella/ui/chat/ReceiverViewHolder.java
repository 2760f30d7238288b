/*
 * Inflates and binds one receiver row: a portrait and a name from a ContactItem. Type 1 items get
 * a portrait from the avatar URL with a fallback drawable. Other items go through setUser with
 * their user id and avatar. The bound item is public so that ReceiverDelegate's click listener can
 * read it.
 */
package com.welretra.radella.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.welretra.config.IdRegistry;
import com.welretra.radella.model.ContactItem;
import com.welretra.radella.ui.widget.UserPortraitView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

public class ReceiverViewHolder extends RecyclerView.ViewHolder {

    public static ReceiverViewHolder create(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_receiver_row, parent, false);
        return new ReceiverViewHolder(root);
    }

    private UserPortraitView portraitView;
    private TextView nameView;

    public ReceiverViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public ContactItem item;

    private void initViews() {
        portraitView = itemView.findViewById(com.sytavik.accountkit.R.id.icon);
        nameView = itemView.findViewById(R.id.textView);
        portraitView.config = UrlImageView.UrlImageConfig.createForContext(itemView.getContext());
    }

    /**
     * Type 1 items, and type 0 items whose user id IdRegistry lists, get the group drawable;
     * everything else gets the default user drawable.
     */
    private int getPortraitResId(ContactItem item) {
        if (item.getType() == 1
                || (item.getType() == 0 && IdRegistry.isListed(item.getUserId()))) {
            return R.drawable.chat_group_default_portrait;
        }
        return R.drawable.im_default_portrait;
    }

    public void bind(ContactItem item) {
        this.item = item;
        // Only type 1 uses the URL with a fallback; other types leave the portrait choice to
        // UserPortraitView.setUser.
        if (item.getType() == 1) {
            portraitView.setPortraitUrl(item.getAvatar(), getPortraitResId(item));
        } else {
            portraitView.setUser(item.getUserId(), item.getAvatar());
        }
        nameView.setText(item.getName());
    }
}
