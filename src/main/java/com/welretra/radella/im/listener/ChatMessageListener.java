/*
 * Receives chat SDK message events. Normal messages go to ChatMessageHandler as one batch, and
 * command messages go one at a time. Read and delivered receipts share one path: while the app is
 * in the foreground, it deletes read-burn text, voice and image messages from their conversation.
 * Change and recall events are ignored.
 */
package com.welretra.radella.im.listener;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.chat.ChatMessageHandler;

import java.util.List;

public class ChatMessageListener implements EMMessageListener {


    @Override
    public void onMessageReceived(List<EMMessage> list) {
        ChatMessageHandler.processMessages(list);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        if (list != null && !list.isEmpty()) {
            for (EMMessage msg : list) {
                ChatMessageHandler.handleCmdMessage(msg);
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
        // Read receipts are handled exactly like delivery receipts.
        onMessageDelivered(list);
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {
        // If it is not running in the foreground, no update is required.
        if(!EasyUtils.isAppRunningForeground(ImManager.getInstance().getContext())){
            return;
        }
        // Read-and-burn messages are removed from their conversation once read or delivered
        if (list != null && !list.isEmpty()) {
            for (EMMessage msg : list) {
                // Removal needs the em_readFire attribute (default false) and a text, voice or
                // image type; the conversation is looked up by the message's recipient id.
                if (msg.getBooleanAttribute("em_readFire", false)){
                    if(msg.getType() == EMMessage.Type.TXT ||msg.getType() == EMMessage.Type.VOICE||msg.getType() == EMMessage.Type.IMAGE){
                        String to = msg.getTo();
                        EMClient.getInstance().chatManager().getConversation(to).removeMessage(msg.getMsgId());
                    }
                }
            }
        }
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }
    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

}
