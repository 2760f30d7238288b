/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

/** Base of the client's objects (a conversation wraps an EMAConversation). */
public class EMBase<T> {
    protected T emaObject;
}
