package com.welretra.radella.im.chat;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImSession;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.chat.chatroom.ChatRoomManager;
import com.welretra.radella.im.chat.message.CmdActionHandler;
import com.welretra.radella.im.chat.message.CmdMessageHandler;
import com.welretra.radella.im.easeui.EaseUI;
import com.welretra.radella.im.sync.MessageInterceptor;

import io.b.n;
import io.b.p;
import io.b.q;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONObject;

public class ChatMessageHandler {
    public static void processMessages(List<EMMessage> messages) {
        try {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            n.a(new q<Boolean>() {
                @Override
                public void subscribe(p<Boolean> emitter) {
                    for (EMMessage msg : messages) {
                        if (MessageInterceptor.shouldIntercept(msg)) {
                            MessageInterceptor.intercept(msg);
                        }
// ignore muted
                        if (isMutedMessage(msg)) {

                            continue;
                        }

                        if (processSync(msg)) {
                            handleFromUser(msg);
                        }
                    }
                    emitter.d();
                }
            }).b(Schedulers.b())
                    .a(Schedulers.b())
                    .a(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            onProcessed(aBoolean);
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            onProcessError(throwable);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean handleTipsMessage(EMMessage message) {
        if (message == null) return false;
        boolean isTips = message.getBooleanAttribute(
                "message_attr_is_tips_message", false);
        if (isTips && message.isUnread()) {
// mark the tips message as read
            message.setUnread(false);
            EMConversation tipsConversation = EMClient.getInstance().chatManager()
                    .getConversation(ImUtils.getConversationId(message));
            tipsConversation.markMessageAsRead(message.getMsgId());
        }
        return isTips;
    }

    /**
     * Runs the tips and stranger filters over the messages
     */
    public static n<Boolean> processAllMessages(final List<EMMessage> messages) {
        return n.a(new q<Boolean>() {
            @Override
            public void subscribe(p<Boolean> emitter) {
                if (messages != null && !messages.isEmpty()) {
                    for (EMMessage msg : messages) {
                        processSync(msg);
                    }
                    emitter.a(true);
                } else {
                    emitter.a(false);
                }
            }
        });
    }

    private static void handleFromUser(EMMessage msg) {
        String username = msg.getFrom();
        // add user if needed
        if (!TextUtils.isEmpty(username) && !username.equals(String.valueOf(ImSession.getInstance().getUserId()))) {
            ContactManager.getInstance().addUser(Long.valueOf(username));
// refresh unread count unless it is the current chat
            if (!ImUtils.isCurrentChat(msg)) {
                ImUtils.refreshUnreadCount();
            }
            EaseUI.getInstance()
                    .getNotifier()
                    .onNewMessage(msg);
        }
    }

    private static boolean shouldDropConversation(EMMessage msg) {
// only private messages are filtered
        if (msg.getChatType() != EMMessage.ChatType.Chat) {
            return false;
        }

        if (msg.getChatType() == EMMessage.ChatType.Chat && EaseUI.getInstance().getSettingsProvider().isStrangerMessageAllowed()) {
            return false;
        }

        try {
            String username = msg.getFrom();
            if (!TextUtils.isEmpty(username) && (ContactManager.getInstance().isContact(Long.valueOf(username))
                    || ContactManager.getInstance().isFollowing(Long.valueOf(username)))
                    || ImUtils.isAllowedSender(Long.valueOf(username))) {
                return false;
            }

            // message from a stranger: remove it from the conversation
            EMConversation dropConversation = EMClient.getInstance()
                    .chatManager().getConversation(username);
            if (dropConversation != null) {
                if (dropConversation.getAllMsgCount() == 1
                        && msg.getMsgId().equals(dropConversation.getLastMessage().getMsgId())) {
                    EMClient.getInstance().chatManager().deleteConversation(username, true);
                } else {
                    dropConversation.removeMessage(msg.getMsgId());
                }
                ImUtils.refreshUnreadCount();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isBlocked(String id) {
        if (EaseUI.getInstance().getSettingsProvider().isStrangerMessageAllowed()) {
            return true;
        }
        return !TextUtils.isEmpty(id) && ContactManager.getInstance().isContact(Long.valueOf(id));
    }

    private static boolean processSync(EMMessage msg) {
        synchronized (msg) {
// drop tips message
            if (handleTipsMessage(msg)) {
                return false;
            }
// drop message from strangers
            if (shouldDropConversation(msg)) {
                return false;
            }
            return true;
        }
    }

    private static void onProcessed(Boolean aBoolean) {

    }

    private static void onProcessError(Throwable throwable) {

    }

    /**
     * mark conversation read
     */
    public static void markConversationRead(EMConversation conversation) {
        if (EaseUI.getInstance().getSettingsProvider().isStrangerMessageAllowed() || conversation == null) {
            return;
        }
        conversation.markAllMessagesAsRead();
    }

    public static boolean isMutedMessage(EMMessage msg) {
        try {
            if (msg.getChatType() != EMMessage.ChatType.Chat) {
                long chatroomId = Long.valueOf(ImUtils.getConversationId(msg));
                if (ChatRoomManager.getInstance().isChatRoomMessage(msg)) {
// if chatroom
                    return ChatRoomManager.getInstance().isNotDisturb(chatroomId);
                } else {
                    return ImUtils.isNotDisturb(chatroomId);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void handleCmdMessage(EMMessage cmdMessage) {
        if (cmdMessage == null || cmdMessage.getType() != EMMessage.Type.CMD) {
            return;
        }
        if (getCmdActionType(cmdMessage) > 0) {
            CmdActionHandler.handleActionMessage(cmdMessage);
        } else {
            CmdMessageHandler.dispatchCmdMessage(cmdMessage);
        }
    }

    private static int getCmdActionType(EMMessage cmdMessage) {
        try {
            EMCmdMessageBody cmdBody = (EMCmdMessageBody) cmdMessage.getBody();
            JSONObject ex = new JSONObject(cmdBody.action());
            return ex.optInt("acttype", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
