/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

/** Calls: the app signals calls itself (FaceTime command messages); only the broadcast action is read. */
public class EMCallManager {
    private final EMClient client;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    /** The action of the broadcast that an incoming call sends. */
    public String getIncomingCallBroadcastAction() {
        String pkg = client.context() == null ? "com.hyphenate" : client.context().getPackageName();
        return pkg + ".em_internal_call_receiver";
    }
}
