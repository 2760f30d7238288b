/*
 * Gives custom cards of an unknown extend type a placeholder row: createRow builds an
 * UnsupportedCardRow, and each bind fills it with a fixed tip string from resources.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;

public class UnsupportedCardProvider extends BaseMessageProvider {
    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new UnsupportedCardRow(context, message, position, adapter);
    }

    @Override
    public void onBindMessage(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener, MessageActionListener actionListener) {
        super.onBindMessage(message, position, itemClickListener, actionListener);
        showUnsupportedTip();
    }

    public void showUnsupportedTip() {
        // The cast relies on the chat row being the UnsupportedCardRow that createRow returns.
        UnsupportedCardRow row = (UnsupportedCardRow) getChatRow();
        String tip = getContext().getString(R.string.im_unsupport_card_tips);
        row.setUp(tip);
    }
}
