/*
 * Routes the user into chat rooms based on ChatRoomCache's map. It opens one room's ChatActivity
 * as a group chat with the "chatroom_type" extra set, or opens ConversationListActivity in mode 1
 * when there are several rooms. isChatRoomIntent decides whether an intent or room id belongs to a
 * chat room. The class also picks delete-tip text and keeps the show-conversation preference,
 * which defaults to true, through ConversationHelper.
 */
package com.welretra.radella.im.chat.chatroom;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.welretra.radella.im.R;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.chat.ChatActivity;
import com.welretra.radella.im.chat.ConversationListActivity;
import com.welretra.radella.im.chat.conversation2.ConversationItem;
import com.welretra.radella.im.util.ConversationHelper;

import java.util.Hashtable;

public class ChatRoomHelper {

    private static ChatRoomHelper instance;

    private String chatRoomTypeKey = "chatroom_type";
    private String showConversationKey = "ShowChatRoomConversation";

    private ChatRoomHelper () {}

    public static ChatRoomHelper getInstance() {
        if (instance == null) {
            instance = new ChatRoomHelper();
        }
        return instance;
    }


    /**
     * The contacts' chat room row: as the messages tab's row, one cached room opens and several
     * open the chat room list; with none, nothing opens.
     */
    public boolean openChatRoom(LoginAwareActivity activity) {
        Hashtable<Long, ChatRoom> rooms = ChatRoomCache.getInstance().getRooms();
        if (rooms == null || rooms.isEmpty()) {
            return false;
        }
        if (rooms.size() > 1) {
            ConversationListActivity.start(activity, activity.getString(R.string.chat_room), 1);
        } else {
            // With exactly one entry, the first element of the enumeration is that room.
            startChatRoom(activity, rooms.elements().nextElement().roomid);
        }
        return true;
    }


    public boolean openConversation(LoginAwareActivity activity, ConversationItem conversation) {
        if (conversation == null) {
            return false;
        }
        EMConversation emconversation = conversation.getConversation();
        if (emconversation == null) {
            return false;
        }
        Hashtable<Long, ChatRoom> rooms = ChatRoomCache.getInstance().getRooms();
        if (rooms == null || rooms.isEmpty()) {
            // With no cached rooms, the conversation id itself is tried as a room id. "123" opens
            // room 123, while a non-numeric id or one below 1 returns false.
            if (emconversation != null && emconversation != null) {
                try {
                    long id = Long.valueOf(emconversation.conversationId());
                    if (id > 0) {
                        startChatRoom(activity, id);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        // Only a sticky item leads to the list. A non-sticky conversation opens its own room even
        // when several rooms are cached.
        if((conversation.getCount() > 1 || rooms.size() > 1) && conversation.isSticky()) {
            ConversationListActivity.start(activity, activity.getString(R.string.chat_room), 1);
            return true;
        }
        long id = 0;
        if (emconversation != null) {
            try {
                id = Long.valueOf(emconversation.conversationId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An id that failed to parse stays 0, and the first room of the Hashtable is opened in its
        // place. Hashtable order is unspecified.
        if (id == 0) {
            ChatRoom room = rooms.elements().nextElement();
            id = room.roomid;
        }
        // A negative parsed id reaches here and returns false.
        if (id > 0) {
            startChatRoom(activity, id);
            return true;
        }
        return false;
    }

    public boolean isChatRoomIntent(Intent intent, long roomId) {
        boolean special = false;
        if (intent != null) {
            special = intent.getBooleanExtra(chatRoomTypeKey, false);
        }
        // Three checks run in order: the intent extra, the cache, and the tag on the
        // conversation's last message.
        if (!special) {
            special = ChatRoomCache.getInstance().containsRoom(roomId);
        }
        if (!special) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation (String.valueOf(roomId));
            if (conversation != null) {
                special = ChatRoomCache.getInstance().hasMarkedMessage(conversation);
            }
            if (special && intent != null) {
                // Only a match found by the last check is written back, so a later call with the
                // same intent stops at the first check.
                intent.putExtra(chatRoomTypeKey, true);
            }
        }
        return special;
    }

    public void startChatRoom(Context context, long roomId) {
        Intent intent = ChatActivity.createChatIntent(context,
                EMMessage.ChatType.GroupChat,
                roomId);
        // Lets isChatRoomIntent recognise the opened chat from the extra alone.
        intent.putExtra(chatRoomTypeKey, true);
        context.startActivity(intent);
    }


    public String getDeleteTips(Context context, boolean delete) {
        String result = null;
        // Returns null unless delete is true. The text then depends on whether any room is cached.
        if(delete) {
            if(noChatRooms()) {
                result = context.getString(R.string.im_conversation_custom_item_delete_tips);
            } else {
                result = context.getString(R.string.im_chatroom_canot_delete_tips);
            }
        }
        return result;
    }

    public boolean hasChatRooms(){
        Context applicationContext = ImManager.getInstance().getContext();
        // True whenever the preference is on, including with no cached rooms.
        return isShowConversation(applicationContext) || ChatRoomCache.getInstance().getRoomCount() > 0;
    }
    public boolean noChatRooms(){
        return ChatRoomCache.getInstance().getRoomCount() <= 0;
    }

    public boolean isShowConversation(Context applicationContext) {
        return ConversationHelper.getBoolean(applicationContext, showConversationKey, true);
    }

    public void setShowConversation(Context applicationContext, boolean checked) {
        ConversationHelper.putBoolean(applicationContext, showConversationKey, checked);
    }


}
