/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate;

/** Chat room events; the app only registers and removes it, so it has no event here yet. */
public interface EMChatRoomChangeListener {
}
