package com.welretra.radella.im.easeui.provider;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;

/** Makes and binds the row of one kind of message, and acts on a tap on it. */
public abstract class BaseMessageProvider implements MessageActionListener {
    private BaseMessageRow row;
    private Context context;

    protected abstract BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter);

    /** Makes this provider's row (once per list row view). */
    public BaseMessageRow createChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        this.context = context;
        row = createRow(context, message, position, adapter);
        return row;
    }

    /** Binds the row to message at position. */
    public void onBindMessage(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener,
                              MessageActionListener actionListener) {
        row.setUpView(message, position, itemClickListener, actionListener);
    }

    /** A tap on the row's bubble that the list's listener left; nothing by default. */
    public void onAttachMessage(EMMessage message) {
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        onAttachMessage(message);
    }

    public BaseMessageRow getChatRow() {
        return row;
    }

    public Context getContext() {
        return context;
    }
}
