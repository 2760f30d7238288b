/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.silkroadpk.meelan.stubs.im.ImServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {
    private final EMClient client;
    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }

    public void leaveChatRoom(final String roomId) {
        final String user = client.user();
        if (user != null) {
            client.worker.execute(() -> ImServer.get().leaveChatRoom(user, roomId));
        }
    }
}
