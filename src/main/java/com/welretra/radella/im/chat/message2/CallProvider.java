/*
 * Supplies a CallRow for each voice or video call message, which MessageTypeProvider routes to
 * this provider when either call flag is set.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;

public class CallProvider extends BaseMessageProvider {
    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new CallRow(context, message, position, adapter);
    }

    @Override
    public void onAttachMessage(EMMessage message) {
        String toUsername = message.getTo();
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            String from = message.getFrom();

        }
    }


}
