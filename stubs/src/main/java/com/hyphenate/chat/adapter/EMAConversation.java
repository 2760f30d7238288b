/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat.adapter;

/** The engine-side conversation type that EMConversation wraps; nothing is called on it. */
public class EMAConversation {
}
