/*
 * Renders group-card messages. onBindMessage parses a GroupInfo through parseGroupCard and fills a
 * GroupCardRow when parsing succeeds. onAttachMessage adds nothing beyond the base class.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.dto.GroupInfo;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;

public class GroupCardMessageProvider extends BaseMessageProvider {
    /**
     * Overwritten on every bind, so a message without a usable card sets it to null rather than
     * keeping the previous one.
     */
    private GroupInfo groupCard;

    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new GroupCardRow(context, message, position, adapter);
    }

    @Override
    public void onBindMessage(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener, MessageActionListener messageActionListener) {
        super.onBindMessage(message, position, itemClickListener, messageActionListener);
        groupCard = parseGroupCard(message);
        if (groupCard != null) {
            ((GroupCardRow) getChatRow()).setUp(groupCard);
        }
    }

    @Override
    public void onAttachMessage(EMMessage message) {
        super.onAttachMessage(message);
    }

    /**
     * Static, so callers can read a group card without a row. Returns null when the attribute is
     * missing or empty or when Gson throws. The stack trace is printed and nothing is rethrown.
     */
    public static GroupInfo parseGroupCard(EMMessage message) {
        GroupInfo groupInfo = null;
        try {
            String messageContent = message.getStringAttribute("txt_messge_extend_CONTENT", null);
            if (!TextUtils.isEmpty(messageContent)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                groupInfo = gson.fromJson(messageContent, GroupInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupInfo;
    }


}
