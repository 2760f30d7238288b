/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.silkroadpk.meelan.stubs.im.ImServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The groups of the logged-in user, as the IM server holds them. */
public class EMGroupManager {
    private final EMClient client;
    final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** The SDK reads its group table here; the server is asked on each getGroup instead. */
    public void loadAllGroups() {
    }

    /** The group, when the current user is in it; else null. */
    public EMGroup getGroup(String groupId) {
        String user = client.user();
        if (user == null || !ImServer.get().isMember(user, groupId)) {
            return null;
        }
        return new EMGroup(groupId, ImServer.get().groupName(groupId));
    }
}
