package com.welretra.radella.im.easeui.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;

/**
 * The app's own message rows for the message list: their view types (1..getViewTypeCount(); 0
 * for messages the kit shows itself) and a provider per message (null for those).
 */
public interface MessageListAdapter {
    int getViewTypeCount();

    int getItemViewType(EMMessage message);

    BaseMessageProvider getProvider(EMMessage message, int position, BaseAdapter adapter);
}
