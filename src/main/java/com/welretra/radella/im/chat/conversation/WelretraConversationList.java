package com.welretra.radella.im.chat.conversation;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideApp;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.util.AppUrlUtils;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.conversation2.ConversationItem;
import com.welretra.radella.im.easeui.utils.EaseMessageTextUtils;
import com.welretra.radella.im.easeui.widget.EaseImageView;

import java.util.List;

/**
 * The list of conversations: each row shows the avatar, the name (contact, group, or for the
 * rows that stand for several conversations: chat rooms, strangers, random chat), the last
 * message, its time and the unread count.
 */
public class WelretraConversationList extends ListView {
    private List<EMBase> items;
    private int avatarShape = 1;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public EMBase getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.bind(getItem(position));
            return row;
        }
    };

    public WelretraConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows items; the list keeps this instance and shows its later changes on refresh. */
    public void init(List<EMBase> items) {
        this.items = items;
        setAdapter(adapter);
    }

    /** 1 round avatars, 2 rounded squares. */
    public void setAvatarShape(int shape) {
        avatarShape = shape;
    }

    public EMBase getItem(int position) {
        return (EMBase) getItemAtPosition(position);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    private final class Row extends LinearLayout {
        final EaseImageView avatar;
        final TextView name, message, time, unread;

        Row(Context context) {
            super(context);
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setGravity(Gravity.CENTER_VERTICAL);
            avatar = new EaseImageView(context);
            avatar.setId(R.id.avatar);
            addView(avatar, new LayoutParams(5 * pad, 5 * pad));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            name = text(R.id.name, Color.BLACK);
            message = text(R.id.message, Color.GRAY);
            texts.addView(name);
            texts.addView(message);
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(context);
            side.setOrientation(VERTICAL);
            side.setGravity(Gravity.END);
            time = text(R.id.time, Color.GRAY);
            unread = text(R.id.unread_msg_number, Color.WHITE);
            unread.setBackgroundColor(Color.rgb(0xff, 0x3e, 0x3e));
            unread.setPadding(pad / 2, 0, pad / 2, 0);
            side.addView(time);
            side.addView(unread);
            addView(side);
        }

        private TextView text(int id, int color) {
            TextView t = new TextView(getContext());
            t.setId(id);
            t.setTextColor(color);
            t.setSingleLine();
            return t;
        }

        void bind(EMBase item) {
            avatar.setShapeType(avatarShape);
            avatar.setImageResource(R.drawable.im_default_portrait);
            EMConversation conversation;
            int count;
            if (item instanceof ConversationItem) {
                ConversationItem c = (ConversationItem) item;
                conversation = c.getConversation();
                count = c.getUnreadCount();
                int title = c.getItemType() == 1 ? R.string.chat_room
                        : c.getItemType() == 2 ? R.string.chat_unfollow : R.string.chat_single_random_chat;
                name.setText(title);
            } else {
                conversation = (EMConversation) item;
                count = conversation.getUnreadMsgCount();
                name.setText(nameOf(conversation));
            }
            EMMessage last = conversation == null ? null : conversation.getLastMessage();
            message.setText(last == null ? "" : EaseMessageTextUtils.getMessageDigest(last, getContext()));
            time.setText(last == null ? "" : DateUtils.getRelativeTimeSpanString(last.getMsgTime()));
            unread.setText(String.valueOf(count));
            unread.setVisibility(count > 0 ? VISIBLE : GONE);
        }

        private String nameOf(EMConversation conversation) {
            String id = conversation.conversationId();
            try {
                long uid = Long.parseLong(id);
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    QunRecord qun = QunCache.getInstance().getQun(uid);
                    return qun == null ? id : qun.groupname;
                }
                if (uid == ContactManager.getInstance().getCurrentUserId()) {
                    return getContext().getString(R.string.im_official_name);
                }
                // the group notifications' conversation, titled as its page
                if (uid == ImManager.getInstance().getCurrentUserId()) {
                    return getContext().getString(R.string.title_chat_group_notification);
                }
                WelretraContactUser user = ContactManager.getInstance().getContact(uid);
                if (user != null) {
                    GlideApp.with(getContext()).load(AppUrlUtils.resolveUrl(user.getAvatar()))
                            .placeholder(R.drawable.im_default_portrait).into(avatar);
                    return user.getNickname();
                }
            } catch (NumberFormatException e) {
                // not a user or group id: shown as it is
            }
            return id;
        }
    }
}
