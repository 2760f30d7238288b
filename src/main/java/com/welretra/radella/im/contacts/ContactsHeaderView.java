/*
 * Builds a vertical header of four tappable rows, random chat, chat room, nearby and group chats
 * in that order, separated by one-pixel divider lines. Each row is inflated from the same item
 * layout with its portrait letter hidden and its own icon and label. Clicks go to the registered
 * HeaderActionListener, which is read at click time, so a listener set after construction still
 * receives them, and with none set a click does nothing. The rows are created once, in the
 * constructor.
 */
package com.welretra.radella.im.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.radella.im.R;

public class ContactsHeaderView extends LinearLayout {

    private HeaderActionListener listener;

    public ContactsHeaderView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Orientation is set before the rows are added so they stack top to bottom.
        setOrientation(LinearLayout.VERTICAL);
        addHeaderItems();
    }

    private void addHeaderItems() {
        addView(createRandomChatItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A height of 1 in LayoutParams is one pixel, giving a thin divider colored by getLine.
        addView(getLine(), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(createChatRoomItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(getLine(), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(createNearbyItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(getLine(), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(createGroupChatItem(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View getLine(){
        View line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.im_divider));
        return line;
    }

    private View inflateHeaderItem() {
        // Inflated without a parent, so the layout's own root size is ignored and the LayoutParams
        // passed to addView decide each row's size.
        return LayoutInflater.from(getContext()).inflate(R.layout.im_contacts_header_item, null, false);
    }

    private View createNearbyItem() {
        View item = inflateHeaderItem();
        View portrait = item.findViewById(R.id.portrait);
        portrait.setVisibility(View.GONE);
        ImageView image = item.findViewById(R.id.image);
        image.setImageResource(R.drawable.im_nearly);
        TextView name = item.findViewById(R.id.name);
        name.setText(R.string.im_contacts_nearby);
        // The listener field is checked on each click rather than captured, so later changes to it
        // take effect.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onNearbyClick(view);
                }
            }
        });
        return item;
    }

    private View createGroupChatItem() {
        View item = inflateHeaderItem();
        View portrait = item.findViewById(R.id.portrait);
        portrait.setVisibility(View.GONE);
        ImageView image = item.findViewById(R.id.image);
        image.setImageResource(R.drawable.im_conversion_groupchat_menu);
        TextView name = item.findViewById(R.id.name);
        name.setText(R.string.contacts_group_chats);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGroupChatClick(view);
                }
            }
        });
        return item;
    }

    private View createChatRoomItem() {
        View item = inflateHeaderItem();
        View portrait = item.findViewById(R.id.portrait);
        portrait.setVisibility(View.GONE);
        ImageView image = item.findViewById(R.id.image);
        image.setImageResource(R.drawable.im_chatroom_in_contacts);
        TextView name = item.findViewById(R.id.name);
        name.setText(R.string.chat_room);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChatRoomClick(view);
                }
            }
        });
        return item;
    }

    private View createRandomChatItem() {
        View item = inflateHeaderItem();
        View portrait = item.findViewById(R.id.portrait);
        portrait.setVisibility(View.GONE);
        ImageView image = item.findViewById(R.id.image);
        image.setImageResource(R.drawable.im_random);
        TextView name = item.findViewById(R.id.name);
        name.setText(R.string.chat_single_random_chat);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRandomChatClick(view);
                }
            }
        });
        return item;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding clicks.
     */
    public void setOnContactsHeaderActionListener(HeaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per header row, each receiving the row view that was tapped.
     */
    public interface HeaderActionListener {
        void onNearbyClick(View view);

        void onGroupChatClick(View view);

        void onRandomChatClick(View view);

        void onChatRoomClick(View view);
    }

}
