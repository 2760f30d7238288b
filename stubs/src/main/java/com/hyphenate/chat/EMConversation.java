/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMAConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A conversation on this device: every stored message (oldest first) and the part of them loaded
 * into memory (getAllMessages: the latest one at first, older ones by loadMoreMsgFromDB, new ones
 * as they come). Every change is written to the user's store on the device.
 */
public class EMConversation extends EMBase<EMAConversation> {
    public enum EMConversationType { Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk }

    private final String id;
    private final EMConversationType type;
    private final EMChatManager owner;
    final List<EMMessage> stored = new ArrayList<>();
    private final List<EMMessage> memory = Collections.synchronizedList(new ArrayList<EMMessage>());

    EMConversation(EMChatManager owner, String id, EMConversationType type) {
        this.owner = owner;
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat || type == EMConversationType.ChatRoom;
    }

    /** The messages loaded into memory, oldest first; callers may change this list. */
    public List<EMMessage> getAllMessages() {
        return memory;
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : stored) {
            n += m.isUnread() ? 1 : 0;
        }
        return n;
    }

    public void markAllMessagesAsRead() {
        synchronized (this) {
            for (EMMessage m : stored) {
                m.setUnread(false);
            }
        }
        owner.save();
    }

    public void markMessageAsRead(String msgId) {
        EMMessage m = find(msgId);
        if (m != null) {
            m.setUnread(false);
            owner.save();
        }
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized EMMessage getLatestMessageFromOthers() {
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (stored.get(i).direct() == EMMessage.Direct.RECEIVE) {
                return stored.get(i);
            }
        }
        return null;
    }

    public EMMessage getMessage(String msgId, boolean markAsRead) {
        EMMessage m = find(msgId);
        if (m != null && markAsRead && m.isUnread()) {
            markMessageAsRead(msgId);
        }
        return m;
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId (the latest ones when it is null)
     * into memory, and returns them oldest first.
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        List<EMMessage> page;
        synchronized (this) {
            int end = stored.size();
            EMMessage start = startMsgId == null ? null : find(startMsgId);
            if (start != null) {
                end = stored.indexOf(start);
            }
            page = new ArrayList<>(stored.subList(Math.max(0, end - Math.max(pageSize, 0)), end));
        }
        synchronized (memory) {
            List<EMMessage> older = new ArrayList<>();
            for (EMMessage m : page) {
                if (!memory.contains(m)) {
                    older.add(m);
                }
            }
            memory.addAll(0, older);
        }
        return page;
    }

    public boolean updateMessage(EMMessage message) {
        boolean known = find(message.getMsgId()) != null;
        if (known) {
            owner.save();
        }
        return known;
    }

    public void removeMessage(String msgId) {
        EMMessage m;
        synchronized (this) {
            m = find(msgId);
            stored.remove(m);
        }
        memory.remove(m);
        owner.save();
    }

    /** Empties the memory cache; the stored messages stay. */
    public void clearAllMessages() {
        memory.clear();
    }

    /** Stores a message (in time order) and shows it in memory. */
    public void insertMessage(EMMessage message) {
        add(message);
        owner.save();
    }

    void add(EMMessage message) {
        synchronized (this) {
            EMMessage same = find(message.getMsgId());
            if (same != null) {
                stored.remove(same);
                memory.remove(same);
            }
            int at = stored.size();
            while (at > 0 && stored.get(at - 1).getMsgTime() > message.getMsgTime()) {
                at--;
            }
            stored.add(at, message);
        }
        synchronized (memory) {
            int at = memory.size();
            while (at > 0 && memory.get(at - 1).getMsgTime() > message.getMsgTime()) {
                at--;
            }
            memory.add(at, message);
        }
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage m : stored) {
            if (m.getMsgId().equals(msgId)) {
                return m;
            }
        }
        return null;
    }
}
