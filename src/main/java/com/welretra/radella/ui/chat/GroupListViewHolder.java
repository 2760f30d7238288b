/*
 * Inflates and binds one group-list row that shows a qun's thumbnail portrait and name. The bound
 * QunRecord is kept in a field, so the row click, registered once in the constructor, acts on
 * whatever record was bound last. Before the first bind the click does nothing.
 */
package com.welretra.radella.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavik.welretra.qun.QunRecord;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.widget.CircleUrlImageView;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

public class GroupListViewHolder extends RecyclerView.ViewHolder {

    public static GroupListViewHolder create(ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_group_list_vh, parent, false);
        return new GroupListViewHolder(root);
    }

    private CircleUrlImageView portrait;
    private TextView nameView;

    public GroupListViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private QunRecord group;

    private void initViews() {
        portrait = itemView.findViewById(com.sytavik.accountkit.R.id.icon);
        nameView = itemView.findViewById(R.id.name);
        // Set once here, before any bind loads a URL into the portrait.
        portrait.config = UrlImageView.UrlImageConfig.createForContext(itemView.getContext());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });
    }

    private void openChat() {
        if (group != null) {
            // Passes the bound record's qunid to ImManager.quitGroup with the row's context.
            ImManager.getInstance().quitGroup(itemView.getContext(), group.qunid);
        }
    }

    public void bind(QunRecord qunRecord) {
        this.group = qunRecord;
        // Loads the thumbnail URL, with the default group drawable given as the fallback resource.
        portrait.loadUrlWithResId(qunRecord.groupthumbheadurl, R.drawable.chat_group_default_portrait);
        nameView.setText(qunRecord.groupname);
    }
}
