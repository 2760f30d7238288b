/*
 * Renders business-card messages. createRow builds a BusinessCardRow, and onBindMessage parses the
 * card JSON from the txt_messge_extend_CONTENT attribute into a UserInfo and fills the row.
 * onAttachMessage then uses the stored card's userId to open that user's profile from the row. The
 * card is kept in a field between the two calls.
 */
package com.welretra.radella.im.chat.message2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.dto.UserInfo;
import com.welretra.radella.im.easeui.callback.action.MessageActionListener;
import com.welretra.radella.im.easeui.provider.BaseMessageProvider;
import com.welretra.radella.im.easeui.row.BaseMessageRow;
import com.welretra.radella.im.easeui.widget.EaseChatMessageList;

public class BusinessCardMessageProvider extends BaseMessageProvider {
    private UserInfo businessCard;


    @Override
    protected BaseMessageRow createRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new BusinessCardRow(context, message, position, adapter);
    }

    @Override
    public void onBindMessage(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener, MessageActionListener messageActionListener) {
        super.onBindMessage(message, position, itemClickListener, messageActionListener);
        // If Gson throws, the catch clears the card, so the row is not set up and onAttachMessage
        // does nothing. An empty attribute leaves both the field and the row as they were.
        try {
            String userInfoStr = message.getStringAttribute("txt_messge_extend_CONTENT", null);
            if (!TextUtils.isEmpty(userInfoStr)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                businessCard = gson.fromJson(userInfoStr, UserInfo.class);
                ((BusinessCardRow) getChatRow()).setUp(businessCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
            businessCard = null;
        }
    }

    @Override
    public void onAttachMessage(EMMessage message) {
        super.onAttachMessage(message);
        if (businessCard != null) {
            ((BusinessCardRow) getChatRow()).loadAvatar(businessCard.userId);
        }
    }


}
