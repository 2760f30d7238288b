/*
 * Produces the title, text, ticker, icon, id and tap intent of chat message notifications, decides
 * which messages notify at all, and tracks unread state. recordUnread counts messages per
 * notification id and collects the conversation ids of single chats; getTicker reads those counts,
 * so a message is included only if recordUnread has run for it first. getNotifyId chooses whether
 * messages share one notification or get one per conversation, and that id keys unreadCounts,
 * removeUnread and clearUnread. The unread collections are changed and read under the instance
 * lock. Whether message details are shown comes from the settings provider.
 */
package com.welretra.radella.im.notification;

import com.sytavik.welretra.qun.QunCache;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.link.DeepLinkRouter;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.qun.QunRecord;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.easeui.EaseManager;
import com.welretra.radella.im.easeui.provider.EaseProviders;
import com.welretra.radella.im.easeui.utils.EaseMessageTextUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class MessageNotificationProvider implements EaseProviders.EaseNotificationProvider {
    /**
     * Conversation ids of single chats with unread messages; its size is the sender count in the
     * ticker when details are hidden.
     */
    protected HashSet<String> unreadUserIds = new HashSet<>();
    /**
     * Unread message count per notification id.
     */
    protected HashMap<Integer, Integer> unreadCounts = new HashMap<>();
    /**
     * Shared notification id for messages that do not get a per-conversation id.
     */
    protected static int defaultNotifyId = 341;
    protected static int groupNotifyId = 365;

    @Override
    public String getTitle(EMMessage message) {
        // Group chats use the chat name; single chats use the contact's nickname only when details
        // are shown; anything else, including a failed lookup, falls back to the app label.
        try {
            if (message.getChatType() != EMMessage.ChatType.Chat) {
                return getChatName(message);
            }
            if (EaseManager.getInstance().getSettingsProvider().showMessageDetail()) {
                String conversationId = ImUtils.getConversationId(message);

                if (!TextUtils.isEmpty(conversationId)) {
                    WelretraContactUser user = ContactManager.getInstance().getContact(Long.valueOf(conversationId));
                    if (user != null) {
                        return user.getNickname();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (String) ImManager.getInstance().getContext().getPackageManager()
                .getApplicationLabel(ImManager.getInstance().getContext().getApplicationInfo());
    }

    @Override
    public int getIconResId(EMMessage message) {
        return R.drawable.im_ic_launcher_round;
    }

    @Override
    public String getContent(EMMessage message) {
        // Group messages are prefixed with the chat name and single chats with the contact's
        // nickname, if that contact is known.
        String content = EaseMessageTextUtils.getMessageDigest(message, ImManager.getInstance().getContext());
        if (message.getChatType() != EMMessage.ChatType.Chat) {
            return getChatName(message) + ": " + content;
        }
        WelretraContactUser user = EaseManager.getInstance().getContactProvider().getContactUser(ImUtils.getConversationId(message));
        if (user != null) {
            return user.nickname + ": " + content;
        }

        return content;
    }

    @Override
    public String getTicker(EMMessage message) {
        // Read before building the text, so it is 0 unless recordUnread was called for this
        // message.
        int unread = getUnreadCount(message);
        if (EaseManager.getInstance().getSettingsProvider().showMessageDetail()) {
            String content = EaseMessageTextUtils.getMessageDigest(message, ImManager.getInstance().getContext());

            // With details shown: single chats use a template filled with the count and digest;
            // group chats prefix the sender's nickname and omit the count when it is 1.
            if (isSingleChat(message)) {
                return ImManager.getInstance().getContext().getString(
                        R.string.im_notify_tips_show_detail, String.valueOf(unread), content);
            }

            WelretraContactUser user = EaseManager.getInstance().getContactProvider().getContactUser(message.getFrom());
            if (user != null) {
                content = user.nickname + ": " + content;
            }
            if (unread == 1) {
                return content;
            }
            return ImManager.getInstance().getContext().getString(
                    R.string.im_notify_tips_show_detail_group, String.valueOf(unread), content);
        } else {
            Resources resource = ImManager.getInstance().getContext().getResources();
            // With details hidden, "%1" becomes the number of distinct unread senders and "%2" the
            // unread count, e.g. 2 senders and 5 messages.
            if (isSingleChat(message)) {
                int users = unreadUserIds.size();
                return (resource.getStringArray(R.array.notify_msgs))[6]
                        .replaceFirst("%1", Integer.toString(users))
                        .replaceFirst("%2", Integer.toString(unread));
            }
            return resource.getString(R.string.im_msg_receive_count, Integer.toString(unread));
        }
    }

    @Override
    public Intent getIntent(Context context, EMMessage message) {
        try {
            // Builds a deep link such as {"path":"/im/chat","extra":{"chattype":…,"userid":…}}; a
            // non-numeric conversation id throws, and the app's launch intent is returned instead.
            JSONObject json = new JSONObject();
            json.put("path", "/im/chat");
            JSONObject extra = new JSONObject();
            String conversationId = ImUtils.getConversationId(message);
            extra.put("chattype", EaseMessageTextUtils.toConversationType(message.getChatType()).ordinal());
            extra.put("userid", Long.valueOf(conversationId));
            json.put("extra", extra);
            return DeepLinkRouter.buildIntent(context, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Override
    public int getNotifyId(EMMessage message) {
        // Group chats, and single chats while details are shown, get one notification per
        // conversation; single chats with details hidden all share defaultNotifyId.
        if (!isSingleChat(message) || EaseManager.getInstance().getSettingsProvider().showMessageDetail()) {
            String conversationId = ImUtils.getConversationId(message);

            if (message != null && !TextUtils.isEmpty(conversationId)) {
                try {
                    return toNotifyId(Long.valueOf(conversationId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return defaultNotifyId;
    }

    @Override
    public boolean shouldNotify(EMMessage message) {
        // Group messages always notify; single chats notify only for contacts, random users or the
        // current user, and never when the id is empty or not numeric.
        if (!isSingleChat(message)) {
            return true;
        }

        String conversationId = ImUtils.getConversationId(message);

        if (!TextUtils.isEmpty(conversationId)) {
            try {
                return ContactManager.getInstance().isMyContact(Long.valueOf(conversationId).longValue())
                        || ContactManager.getInstance().isRandomUser(Long.valueOf(conversationId))
                        || ImUtils.isCurrentUser(Long.valueOf(conversationId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void recordUnread(EMMessage message) {
        // The whole update is locked so that the count read and the put cannot interleave with
        // other callers.
        synchronized (this) {
            if (isSingleChat(message)) {
                String conversationId = ImUtils.getConversationId(message);
                unreadUserIds.add(conversationId);
            }
            int id = getNotifyId(message);
            if (unreadCounts.get(id) == null) {
                unreadCounts.put(id, 1);
            } else {
                int count = unreadCounts.get(id);
                unreadCounts.put(id, count + 1);
            }
        }
    }

    @Override
    public synchronized void clearUnread() {
        unreadUserIds.clear();
        unreadCounts.clear();
    }

    // folds ids beyond the int range into a notification id
    @Override
    public int toNotifyId(long userId) {
        if (userId > Integer.MAX_VALUE) {
            return (int) (userId % Integer.MAX_VALUE);
        }
        return (int) userId;
    }

    @Override
    public synchronized void removeUnread(int notifyId) {
        // The string form matches a stored conversation id only when toNotifyId left that id
        // unchanged, that is, when it fits in an int.
        unreadUserIds.remove(String.valueOf(notifyId));
        unreadCounts.remove(notifyId);
    }

    private synchronized int getUnreadCount(EMMessage message) {
        int id = getNotifyId(message);
        Integer count = unreadCounts.get(id);
        return count != null ? count : 0;
    }

    private boolean isSingleChat(EMMessage message) {
        return message.getChatType() == EMMessage.ChatType.Chat;
    }

    public String getChatName(EMMessage message) {
        String conversationId = ImUtils.getConversationId(message);
        // Throws NumberFormatException for a non-numeric conversation id; getTitle catches it,
        // getContent does not.
        long roomId = Long.valueOf(conversationId);

        if (ChatRoomCache.getInstance().containsRoom(roomId) || ChatRoomCache.getInstance().isMessageMarked(message)) {
            ChatRoom chatRoom = ChatRoomCache.getInstance().getRoom(roomId);

            // The room's own name is used only when more than one room is cached; otherwise the
            // generic chat room string is used.
            if (ChatRoomCache.getInstance().getRoomCount() > 1 && chatRoom != null) {
                return chatRoom.roomname;
            }
            return ImManager.getInstance().getContext().getString(R.string.chat_room);
        }

        QunRecord record = QunCache.getInstance().getQun(roomId);

        if (record != null) {
            return record.groupname;
        }
        // Falls back to the raw conversation id when neither a room nor a group matches.
        return conversationId;
    }
}
