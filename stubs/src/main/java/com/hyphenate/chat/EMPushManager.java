/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Offline push settings; there is no push service here, so they are only kept. */
public class EMPushManager {
    private String pushNickname;
    private final Set<String> noPushGroups = new HashSet<>();

    public boolean updatePushNickname(String nickname) {
        pushNickname = nickname;
        return true;
    }

    public synchronized void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        if (groupIds == null) {
            throw new HyphenateException(205, "no group ids");
        }
        if (noPush) {
            noPushGroups.addAll(groupIds);
        } else {
            noPushGroups.removeAll(groupIds);
        }
    }

    /** The groups whose messages are not pushed. */
    public synchronized List<String> getNoPushGroups() {
        return new ArrayList<>(noPushGroups);
    }

}
