/*
 * Shows one conversation's messages in a ListView inside a SwipeRefreshLayout. init fetches the
 * conversation from the IM client, attaches the adapter and shows the last message. Every refresh
 * variant copies the conversation's in-memory messages into a local list, notifies the adapter and
 * then sets the selection, always on the main thread. The inner adapter asks the app's
 * MessageListAdapter first for each message's view type and row provider, and otherwise uses the
 * kit's text or default row. The click listener set here is passed to each row as that row is
 * bound.
 */
package com.welretra.radella.im.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.chatrow.MessageListAdapter;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.row.DefaultMessageRow;
import com.welretra.radella.im.easeui.row.TextMessageRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation (those loaded into memory), in a list that is pulled down to
 * load older ones. Rows come from the app's row providers, else the kit's text or default row. Every
 * refresh runs on the main thread, whichever thread asks for it.
 */
public class EaseChatMessageList extends FrameLayout {
    public interface MessageListItemClickListener {
        void onUserAvatarClick(View view, String username, String nickname);

        void onResendClick(EMMessage message);

        void onBubbleLongClick(BaseMessageRow row, View view, EMMessage message);

        /** true when the tap was handled. */
        boolean onBubbleClick(EMMessage message);

        void onUserAvatarLongClick(View view, String username, String nickname);

        void onDetachedFromWindow(EMMessage message);
    }

    private final SwipeRefreshLayout refreshLayout;
    private final ListView listView;
    /**
     * Carries refresh work to the main thread when a refresh is requested from another thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The adapter reads only this copy. It changes only in reload, which runs on the main thread,
     * so the ListView sees each change together with its notification.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private EMConversation conversation;
    /**
     * The app's row source; while it is null every message gets a kit row and there are no app
     * view types.
     */
    private MessageListAdapter rows;
    private MessageListItemClickListener itemClickListener;
    private final Adapter adapter = new Adapter();

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        refreshLayout.addView(listView);
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Before this runs, conversation is null and any refresh leaves the list empty.
     */
    public void init(String conversationId, EMConversation.EMConversationType type, MessageListAdapter rows) {
        this.rows = rows;
        conversation = EMClient.getInstance().chatManager().getConversation(conversationId, type, true);
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void refresh() {
        onMain(() -> reload());
    }

    public void refreshSelectLast() {
        onMain(() -> {
            reload();
            // With no messages the selection is clamped to 0 instead of -1.
            listView.setSelection(Math.max(messages.size() - 1, 0));
        });
    }

    /** Shows position (counted from the top). */
    public void refreshSeekTo(final int position) {
        onMain(() -> {
            reload();
            listView.setSelection(Math.max(position, 0));
        });
    }

    /** Shows the message fromEnd places from the end (1: the last one). */
    public void refreshAndScrollTo(final int fromEnd) {
        onMain(() -> {
            reload();
            // With 10 messages, fromEnd 1 selects position 9; a fromEnd larger than the count
            // clamps to the top.
            listView.setSelection(Math.max(messages.size() - fromEnd, 0));
        });
    }

    private void onMain(Runnable r) {
        // On the main thread the work runs at once, before the call returns; from any other thread
        // it is posted and runs later, in the order it was posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    private void reload() {
        messages.clear();
        if (conversation != null) {
            // Holds the monitor of the list the client returns while copying it, so code that
            // locks the same list cannot change it during the copy.
            synchronized (conversation.getAllMessages()) {
                messages.addAll(conversation.getAllMessages());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private final class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return position >= 0 && position < messages.size() ? messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /** The app's types 1..n for its rows; the kit's rows take n+1 to n+4 (text or not, sent or received). */
        @Override
        public int getViewTypeCount() {
            // One more than the largest type returned below (n+4), because ListView needs every
            // type to be below this count; type 0 is never returned.
            return (rows == null ? 0 : rows.getViewTypeCount()) + 5;
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage m = messages.get(position);
            int type = rows == null ? 0 : rows.getItemViewType(m);
            if (type > 0) {
                return type;
            }
            int n = rows == null ? 0 : rows.getViewTypeCount();
            // With three app types, a received text message gets 3+2+2 = 7 and a sent image gets
            // 3+1 = 4.
            return (m.direct() == EMMessage.Direct.SEND ? n + 1 : n + 2) + (m.getType() == EMMessage.Type.TXT ? 2 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage m = messages.get(position);
            // ListView hands back a recycled view only for a position of the same view type, so a
            // view tagged with a provider is rebound by that same provider.
            Object tag = convertView == null ? null : convertView.getTag();
            if (tag instanceof BaseMessageProvider) {
                BaseMessageProvider provider = (BaseMessageProvider) tag;
                provider.onBindMessage(m, position, itemClickListener, provider);
                return convertView;
            }
            // A recycled kit row is kept and only set up again with the new message.
            if (convertView instanceof DefaultMessageRow || convertView instanceof TextMessageRow) {
                ((BaseMessageRow) convertView).setUpView(m, position, itemClickListener, null);
                return convertView;
            }
            // No view to reuse: the app's provider takes the message first, and its row is tagged
            // with the provider so the branch above can rebind it later.
            BaseMessageProvider provider = rows == null ? null : rows.getProvider(m, position, this);
            if (provider != null) {
                View row = provider.createChatRow(getContext(), m, position, this);
                row.setTag(provider);
                provider.onBindMessage(m, position, itemClickListener, provider);
                return row;
            }
            // Neither recycled nor claimed by the app: text messages get the text row and every
            // other type gets the default row.
            BaseMessageRow row = m.getType() == EMMessage.Type.TXT ? new TextMessageRow(getContext(), m, position, this)
                    : new DefaultMessageRow(getContext(), m, position, this);
            row.setUpView(m, position, itemClickListener, null);
            return row;
        }
    }
}
