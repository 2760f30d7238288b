/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Called on the client's worker thread. */
public interface EMMessageListener {
    /** Messages that arrived (stored in their conversations, unread). */
    void onMessageReceived(List<EMMessage> messages);

    /** Command messages that arrived (not stored). */
    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
