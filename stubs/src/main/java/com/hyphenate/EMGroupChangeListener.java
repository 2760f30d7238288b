/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate;

/** Group events for the current user, called on the client's worker thread. */
public interface EMGroupChangeListener {
    /** The current user was taken out of the group. */
    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
