/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /** error: 206 logged in on another device, 207 account removed, else a connection error. */
    void onDisconnected(int error);
}
