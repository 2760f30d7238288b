package com.welretra.radella.im.chat;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.chat.message.CmdActionHandler;
import com.welretra.radella.im.chat.message.CmdMessageHandler;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.designate.DesignatedMessages;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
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
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) {
                    for (EMMessage msg : messages) {
                        if (DesignatedMessages.isDesignatedForMe(msg)) {
                            DesignatedMessages.saveDesignated(msg);
                        }
// ignore muted
                        if (isMutedMessage(msg)) {

                            continue;
                        }

                        if (processSync(msg)) {
                            handleFromUser(msg);
                        }
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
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
    public static Observable<Boolean> processAllMessages(final List<EMMessage> messages) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (messages != null && !messages.isEmpty()) {
                    for (EMMessage msg : messages) {
                        processSync(msg);
                    }
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
            }
        });
    }

    private static void handleFromUser(EMMessage msg) {
        String username = msg.getFrom();
        // add user if needed
        if (!TextUtils.isEmpty(username) && !username.equals(String.valueOf(ImManager.getInstance().getUserId()))) {
            ContactManager.getInstance().fetchUserIfMissing(Long.valueOf(username));
// refresh unread count unless it is the current chat
            if (!ImUtils.isCurrentChat(msg)) {
                ImUtils.refreshUnreadCount();
            }
            EaseManager.getInstance()
                    .getNotifier()
                    .onNewMessage(msg);
        }
    }

    private static boolean shouldDropConversation(EMMessage msg) {
// only private messages are filtered
        if (msg.getChatType() != EMMessage.ChatType.Chat) {
            return false;
        }

        if (msg.getChatType() == EMMessage.ChatType.Chat && EaseManager.getInstance().getSettingsProvider().allowStrangerMessage()) {
            return false;
        }

        try {
            String username = msg.getFrom();
            if (!TextUtils.isEmpty(username) && (ContactManager.getInstance().isMyContact(Long.valueOf(username))
                    || ContactManager.getInstance().hasContact(Long.valueOf(username)))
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
        if (EaseManager.getInstance().getSettingsProvider().allowStrangerMessage()) {
            return true;
        }
        return !TextUtils.isEmpty(id) && ContactManager.getInstance().isMyContact(Long.valueOf(id));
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
        if (EaseManager.getInstance().getSettingsProvider().allowStrangerMessage() || conversation == null) {
            return;
        }
        conversation.markAllMessagesAsRead();
    }

    public static boolean isMutedMessage(EMMessage msg) {
        try {
            if (msg.getChatType() != EMMessage.ChatType.Chat) {
                long chatroomId = Long.valueOf(ImUtils.getConversationId(msg));
                if (ChatRoomCache.getInstance().isMessageMarked(msg)) {
// if chatroom
                    return !ChatRoomCache.getInstance().isNotifyEnabled(chatroomId);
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
