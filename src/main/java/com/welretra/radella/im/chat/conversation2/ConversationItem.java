/*
 * Represents a synthetic conversation-list row that can sit in the same list as EMConversation
 * objects because it extends EMBase<EMAConversation>. It carries a representative conversation, a
 * sort time, counters and flags that the list loader fills in. A random per-instance id alone
 * decides equality and hashing.
 */
package com.welretra.radella.im.chat.conversation2;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.adapter.EMAConversation;

import java.util.UUID;

public class ConversationItem<T> extends EMBase<EMAConversation> {
    private long lastMessageTime;
    private EMConversation conversation;
    /**
     * Random per-instance id that equals and hashCode use exclusively, so two separately built
     * items with identical fields still compare unequal.
     */
    private String uuid = UUID.randomUUID().toString();
    private int itemType; // 1 Group Chat, 2 Unread Private Message
    private T payload;
    private boolean pinned;
    private boolean sticky;
    private int unreadCount;

    /**
     * Number of conversations folded into this item; the chat-room aggregation in the loader adds
     * one per matched group conversation.
     */
    private int count;

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * A negative total is clamped to zero and stored back, so any later additions made through the
     * setter start from zero.
     */
    public synchronized int getUnreadCount() {
        if (unreadCount < 0) {
            unreadCount = 0;
        }
        return unreadCount;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode() * 17;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ConversationItem)) {
            return false;
        }
        return uuid.equals(((ConversationItem)obj).uuid);
    }
}
