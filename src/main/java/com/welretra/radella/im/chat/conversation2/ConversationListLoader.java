/*
 * Builds the ordered conversation lists for the chat screens from the IM client's locally stored
 * conversations. Three public loaders each wrap a builder in a Flowable that runs it on the io
 * scheduler, emits one list and turns any error into an empty list. The full-list builder places
 * each conversation by a fixed priority of rules, folding chat rooms and non-contact private chats
 * into ConversationItem aggregates while adding other conversations directly. The group and
 * private builders produce narrower lists. Every builder ends by sorting newest first, with
 * synthetic items ranked by their own stored time.
 */
package com.welretra.radella.im.chat.conversation2;

import android.text.TextUtils;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.adapter.EMAConversation;
import com.sytavik.welretra.protocol.model.ChatRoom;
import com.welretra.radella.im.ContactManager;
import com.welretra.radella.im.ImManager;
import com.welretra.radella.im.ImUtils;
import com.welretra.radella.im.chat.ChatMessageHandler;
import com.welretra.radella.im.chat.chatroom.ChatRoomCache;
import com.welretra.radella.im.chat.chatroom.ChatRoomHelper;
import com.welretra.radella.im.util.ConversationHelper;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Only static methods; the synchronized ones all lock this class object, and the loaders hold it
 * just while creating the Flowable, not while the list is built on the io thread.
 */
public class ConversationListLoader {

    /**
     * The list is built anew on each subscription on an io thread. LATEST backpressure keeps only
     * the newest list for a slow subscriber, and any exception thrown while building is printed
     * and replaced by an empty list.
     */
    public static synchronized Flowable<List<EMBase<EMAConversation>>> loadAllConversations() {
        return Flowable.create(new FlowableOnSubscribe<List<EMBase<EMAConversation>>>() {
            @Override
            public void subscribe(FlowableEmitter<List<EMBase<EMAConversation>>> e) {
                e.onNext(buildAllConversationList());
            }
        }, io.reactivex.BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturn(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object throwable) {
                ((Throwable) throwable).printStackTrace();
                return new ArrayList<EMBase<EMAConversation>>();
            }
        });
    }

    /**
     * Same pattern as loadAllConversations, emitting the private-chat list.
     */
    public static synchronized Flowable<List<EMBase<EMAConversation>>> loadPrivateChatConversations() {
        return Flowable.create(new FlowableOnSubscribe<List<EMBase<EMAConversation>>>() {
            @Override
            public void subscribe(FlowableEmitter<List<EMBase<EMAConversation>>> emitter) {
                emitter.onNext(buildPrivateConversationList());
            }
        }, io.reactivex.BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturn(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object throwable) {
                ((Throwable) throwable).printStackTrace();
                return new ArrayList<EMBase<EMAConversation>>();
            }
        });
    }

    /**
     * Same pattern as loadAllConversations, emitting the group list with room-only entries
     * appended.
     */
    public static synchronized Flowable<List<EMBase<EMAConversation>>> loadGroupChatConversations() {
        return Flowable.create(new FlowableOnSubscribe<List<EMBase<EMAConversation>>>() {
            @Override
            public void subscribe(FlowableEmitter<List<EMBase<EMAConversation>>> emitter) {
                emitter.onNext(buildGroupConversationList());
            }
        }, io.reactivex.BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturn(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object throwable) {
                ((Throwable) throwable).printStackTrace();
                return new ArrayList<EMBase<EMAConversation>>();
            }
        });
    }

    /**
     * Visits every local conversation once and places it by the first rule that matches. The
     * current user's and customer users' chats are added directly, then come chat rooms, groups,
     * contacts and random users. Remaining chats are offered to the unread-private aggregate.
     * Summary, unread-private and chat-room rows are added afterwards.
     */
    public static List<EMBase<EMAConversation>> buildAllConversationList() {
        List<EMBase<EMAConversation>> resultList = new ArrayList<>();
        // This aggregate is added only if at least one conversation was folded in, which is
        // detected by its conversation having been set.
        ConversationItem<EMConversation> unreadPrivateMessageItem = new ConversationItem<>();
        unreadPrivateMessageItem.setItemType(2);
        ArrayList<Long> privateUserIds = new ArrayList<>();
        // The chat-room aggregate exists only when ChatRoomHelper reports chat rooms; otherwise it
        // stays null and no chat-room row is added.
        ConversationItem<ChatRoom> chatRoomItem = null;
        if (ChatRoomHelper.getInstance().hasChatRooms()) {
            chatRoomItem = new ConversationItem<>();
        }
        Map<String, EMConversation> conversationsList = EMClient.getInstance().chatManager().getAllConversations();
        Collection<EMConversation> allConversations = conversationsList.values();
        for (EMConversation conversation : allConversations) {
            long userId = 0;
            // Conversation ids are parsed as numeric user ids; a conversation whose id does not
            // parse is deleted through the chat manager and skipped.
            try {
                userId = Long.valueOf(conversation.conversationId());
            } catch (Exception e) {
                e.printStackTrace();
                EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                continue;
            }
            // Conversations without a last message are dropped here, so the later rules can read
            // getLastMessage().getMsgTime() directly.
            if (conversation == null || conversation.getLastMessage() == null) {
                continue;
            }
            // A chat whose id equals the current user id reported by either manager is listed
            // as-is and skips all categorisation.
            if (ContactManager.getInstance().getCurrentUserId() == userId || ImManager.getInstance().getCurrentUserId() == userId) {
                resultList.add(conversation);
                continue;
            }
            if (ContactManager.getInstance().isCustomerUser(userId)) {
                resultList.add(conversation);
                continue;
            }
            // Short-circuit order matters. A group conversation matched by the chat-room rule
            // never reaches addGroupConversation, and every other group is taken by
            // addGroupConversation. So only one-to-one chats reach the contact and random-user
            // rules, and a user matching both is added once.
            if (addChatRoomConversation(chatRoomItem, conversation, 0)
                    || addGroupConversation(conversation, resultList, 0) || addPinnedConversation(userId, conversation, resultList, 0)
                    || addFlaggedConversation(userId, conversation, resultList, 0)) {
                continue;
            }
            // Conversations this rule rejects are left out of the result entirely.
            addUnreadPrivateConversation(userId, conversation, 0, unreadPrivateMessageItem, privateUserIds);
        }
        // Type-3 summary row, present only when the custom item is enabled.
        ConversationItem<EMConversation> chatRoomSummary = buildChatRoomSummary();
        if (chatRoomSummary != null) {
            resultList.add(chatRoomSummary);
        }
        //添加Unread Private Message 项
        if (unreadPrivateMessageItem.getConversation() != null) {
            resultList.add(unreadPrivateMessageItem);
            // User data is requested only when a private chat was folded in; the id list excludes
            // un-followers.
            ContactManager.getInstance().fetchUsersByIds(privateUserIds);
        }
        if (chatRoomItem != null) {
            chatRoomItem.setItemType(1);
            // Since sorting is descending, MAX_VALUE - 1 puts this row right after the summary row
            // (MAX_VALUE) and above every real conversation. It also overwrites whatever
            // last-message time the aggregation set.
            chatRoomItem.setLastMessageTime(Long.MAX_VALUE - 1L);
            chatRoomItem.setSticky(true);
            resultList.add(chatRoomItem);
        }

        sortConversations(resultList);
        return resultList;
    }

    /**
     * Returns null when ConversationHelper says the custom item is hidden. Otherwise it returns an
     * empty type-3 row whose sort time Long.MAX_VALUE ranks it ahead of everything else.
     */
    private static synchronized ConversationItem<EMConversation> buildChatRoomSummary() {
        if (!ConversationHelper.isShowCustomItem(ImManager.getInstance().getContext())) {
            return null;
        }
        ConversationItem<EMConversation> eResult = new ConversationItem<>();
        eResult.setItemType(3);
        eResult.setLastMessageTime(Long.MAX_VALUE);
        return eResult;
    }

    /**
     * @return 是否是Pinned Chat
     */
    private static synchronized boolean addPinnedConversation(long userId, EMConversation conversation, List<EMBase<EMAConversation>> eResult, int position) {
        boolean result = false;
        boolean isPinnedChat = ContactManager.getInstance().isMyContact(userId);
        boolean hasMessage = conversation.getLastMessage() != null;
        if (isPinnedChat && hasMessage) {
            eResult.add(conversation);
            int unReadCount = conversation.getUnreadMsgCount();
            result = true;
        }
        return result;
    }

    /**
     * @return 是否是Flagged Chat
     */
    private static synchronized boolean addFlaggedConversation(long userId, EMConversation conversation, List<EMBase<EMAConversation>> eResult, int position) {
        boolean result = false;
        if (ContactManager.getInstance().isRandomUser(userId)) {
            eResult.add(conversation);
            int unReadCount = conversation.getUnreadMsgCount();
            result = true;
        }
        return result;
    }

    /**
     * @return 是否是Chat Room Message
     */
    private static synchronized boolean addChatRoomConversation(ConversationItem<ChatRoom> item, EMConversation conversation, int position) {
        boolean result = false;
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            boolean hasMarkedMessage = ChatRoomCache.getInstance().hasMarkedMessage(conversation);
            // The conversation matches if ChatRoomCache holds a marked message for it or knows its
            // id as a room. Each match adds one to the item's count.
            if (hasMarkedMessage || ChatRoomCache.getInstance().containsRoom(Long.valueOf(conversation.conversationId()))) {
                if (item == null) {
                    item = new ConversationItem<>();
                }
                item.setCount(item.getCount() + 1);

                if (item.getConversation() == null) {
                    item.setConversation(conversation);
                } else if (item.getConversation() != null && conversation.getLastMessage().getMsgTime() >= item.getConversation().getLastMessage().getMsgTime()) {
                    item.setConversation(conversation);
                }
                if (conversation.getLastMessage() != null) {
                    item.setLastMessageTime(conversation.getLastMessage().getMsgTime());
                }
                // If all rooms notify, the item is pinned and every matched room's unread count is
                // summed. Otherwise it is unpinned and only rooms with notifications enabled add
                // theirs. For example, rooms with 3 and 2 unread, where only the first is enabled,
                // give 3.
                if (ChatRoomCache.getInstance().allRoomsNotifyEnabled()) {
                    item.setPinned(true);
                    item.setUnreadCount(item.getUnreadCount() + conversation.getUnreadMsgCount());
                } else {
                    item.setPinned(false);
                    boolean isNotifyEnabled = ChatRoomCache.getInstance().isNotifyEnabled(Long.valueOf(conversation.conversationId()));
                    if (isNotifyEnabled) {
                        item.setUnreadCount(item.getUnreadCount() + conversation.getUnreadMsgCount());
                        int unReadCount = conversation.getUnreadMsgCount();
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * @return 是否是Group Chat Message
     */
    private static synchronized boolean addGroupConversation(EMConversation conversation, List<EMBase<EMAConversation>> eResult, int position) {
        boolean result = false;
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            eResult.add(conversation);
            int unReadCount = conversation.getUnreadMsgCount();
            result = true;
        }
        return result;
    }

    /**
     * @return 是否归入Unread Private Message项
     */
    private static synchronized boolean addUnreadPrivateConversation(long userId, EMConversation conversation, int position, ConversationItem<EMConversation> unreadPrivateMessageItem, List<Long> privateUserIds) {
        boolean result = false;
        if (conversation.getAllMsgCount() != 0 && conversation.getType() == EMConversation.EMConversationType.Chat && (ContactManager.getInstance().isUnFollower(userId) || !ContactManager.getInstance().isMyContact(userId)) && !ContactManager.getInstance().isRandomUser(userId) && !ImUtils.isCurrentUser(userId) && !ContactManager.getInstance().isCustomerUser(userId)) {
            // Un-followers are not queued for the later user fetch.
            if (!ContactManager.getInstance().isUnFollower(userId)) {
                privateUserIds.add(userId);
            }
            // The conversation is marked read before its unread count is read and added, so the
            // summed count is the value seen after marking.
            ChatMessageHandler.markConversationRead(conversation);
            int unReadCount = conversation.getUnreadMsgCount();

            unreadPrivateMessageItem.setUnreadCount(conversation.getUnreadMsgCount() + unreadPrivateMessageItem.getUnreadCount());
            // The aggregate keeps the conversation with the strictly newest last message. On a tie
            // the earlier-visited one stays, unlike the >= used in the chat-room fold.
            if (unreadPrivateMessageItem.getConversation() == null) {
                unreadPrivateMessageItem.setConversation(conversation);
            } else if (conversation.getLastMessage().getMsgTime() > unreadPrivateMessageItem.getConversation().getLastMessage().getMsgTime()) {
                unreadPrivateMessageItem.setConversation(conversation);
            }
            // The sort time follows the held conversation, so the aggregate is ranked by its
            // newest member.
            if (unreadPrivateMessageItem.getConversation() != null && unreadPrivateMessageItem.getConversation().getLastMessage() != null) {
                unreadPrivateMessageItem.setLastMessageTime(unreadPrivateMessageItem.getConversation().getLastMessage().getMsgTime());
            }
            result = true;
        }
        return result;
    }

    /**
     * Each group conversation with a marked message becomes a type-1 item with its conversation,
     * time and unread count. Its pinned flag mirrors that room's notify setting.
     */
    private static List<EMBase<EMAConversation>> buildGroupConversationList() {
        ArrayList<EMBase<EMAConversation>> resultList = new ArrayList<>();
        List<EMConversation> conversationsList = EMClient.getInstance().chatManager().getConversationsByType(EMConversation.EMConversationType.GroupChat);
        if (conversationsList != null && !conversationsList.isEmpty()) {
            for (EMConversation conversation : conversationsList) {
                if (conversation != null && ChatRoomCache.getInstance().hasMarkedMessage(conversation)) {
                    ConversationItem<EMConversation> item = new ConversationItem<>();
                    item.setItemType(1);
                    item.setConversation(conversation);
                    if (conversation.getLastMessage() != null) {
                        item.setLastMessageTime(conversation.getLastMessage().getMsgTime());
                    }
                    item.setUnreadCount(conversation.getUnreadMsgCount());
                    // A non-numeric group id throws here, and through loadGroupChatConversations
                    // the whole list then becomes an empty list.
                    boolean isNotifyEnabled = ChatRoomCache.getInstance().isNotifyEnabled(Long.valueOf(conversation.conversationId()));
                    item.setPinned(isNotifyEnabled);
                    resultList.add(item);
                }
            }
        }
        appendChatRoomsWithoutConversation(resultList);
        sortConversations(resultList);
        return resultList;
    }

    // 为还没有会话的聊天室补上列表项
    private static void appendChatRoomsWithoutConversation(ArrayList<EMBase<EMAConversation>> resultList) {
        // New items are collected separately and appended after the scan, so resultList is never
        // modified while it is being iterated.
        ArrayList<EMBase<EMAConversation>> noConversationChatrooms = new ArrayList<>();
        Collection<ChatRoom> chatRooms = ChatRoomCache.getInstance().getRoomList();
        if (chatRooms != null && !chatRooms.isEmpty()) {
            for (ChatRoom room : chatRooms) {
                boolean contains = false;
                for (EMBase<EMAConversation> aResult : resultList) {
                    // The cast requires every element to be a ConversationItem, which
                    // buildGroupConversationList guarantees.
                    EMConversation conversation = ((ConversationItem) aResult).getConversation();
                    long id = 0;
                    if (conversation != null) {
                        String conversationId = conversation.conversationId();
                        if (!TextUtils.isEmpty(conversationId)) {
                            try {
                                id = Long.valueOf(conversationId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Items without a conversation, or with an empty or unparsable id, leave id at
                    // 0 and never match a room.
                    if (id > 0 && room.roomid == id) {
                        contains = true;
                    }
                }
                if (!contains) {
                    // Room-only items carry the ChatRoom as payload and keep sort time 0, so they
                    // sort after every item with a positive time.
                    ConversationItem item = new ConversationItem();
                    item.setItemType(1);
                    item.setPayload(room);
                    noConversationChatrooms.add(item);
                }
            }
        }
        if (!noConversationChatrooms.isEmpty()) {
            resultList.addAll(noConversationChatrooms);
        }
    }

    /**
     * Uses the same qualification as addUnreadPrivateConversation, but each matching chat is
     * listed unwrapped instead of folded into one row. Ids that do not parse are deleted and
     * skipped, as in the full list.
     */
    private static List<EMBase<EMAConversation>> buildPrivateConversationList() {
        List<EMBase<EMAConversation>> resultList = new ArrayList<>();
        ArrayList<Long> privateUserIds = new ArrayList<>();
        List<EMConversation> conversationsList = EMClient.getInstance().chatManager().getConversationsByType(EMConversation.EMConversationType.Chat);
        for (EMConversation conversation : conversationsList) {
            long userId = 0;
            try {
                userId = Long.valueOf(conversation.conversationId());
            } catch (Exception e) {
                e.printStackTrace();
                EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                continue;
            }
            if (conversation.getAllMsgCount() != 0 && conversation.getType() == EMConversation.EMConversationType.Chat && (ContactManager.getInstance().isUnFollower(userId) || !ContactManager.getInstance().isMyContact(userId)) && !ContactManager.getInstance().isRandomUser(userId) && !ImUtils.isCurrentUser(userId) && !ContactManager.getInstance().isCustomerUser(userId)) {
                if (!ContactManager.getInstance().isUnFollower(userId)) {
                    privateUserIds.add(userId);
                }
                ChatMessageHandler.markConversationRead(conversation);
                resultList.add(conversation);
            }
        }

        // Called even when no ids were collected.
        ContactManager.getInstance().fetchUsersByIds(privateUserIds);
        sortConversations(resultList);

        return resultList;
    }

    /**
     * Sorts in place, newest first, while holding the list's monitor. A ConversationItem ranks by
     * its stored time, and an EMConversation by its last message time or 0 without one. For
     * example, times 500, Long.MAX_VALUE and 800 end up ordered Long.MAX_VALUE, 800, 500.
     */
    private static void sortConversations(final List<EMBase<EMAConversation>> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        synchronized (conversations) {
            Collections.sort(conversations, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    long lastMessageTime1 = 0;
                    long lastMessageTime2 = 0;
                    if (o1 instanceof ConversationItem) {
                        lastMessageTime1 = ((ConversationItem) o1).getLastMessageTime();
                    } else {
                        EMConversation conversation1 = (EMConversation) o1;
                        lastMessageTime1 = conversation1.getLastMessage() != null ? conversation1.getLastMessage().getMsgTime() : 0;
                    }
                    if (o2 instanceof ConversationItem) {
                        lastMessageTime2 = ((ConversationItem) o2).getLastMessageTime();
                    } else {
                        EMConversation conversation2 = (EMConversation) o2;
                        lastMessageTime2 = conversation2.getLastMessage() != null ? conversation2.getLastMessage().getMsgTime() : 0;
                    }
                    // Returns 1 when o2 is newer, so newer elements come first. Comparing instead
                    // of subtracting keeps a correct int sign for large long times such as
                    // Long.MAX_VALUE.
                    return lastMessageTime1 == lastMessageTime2 ? 0 : (lastMessageTime2 > lastMessageTime1 ? 1 : -1);
                }
            });
        }
    }

}
