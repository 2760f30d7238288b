package com.welretra.radella.im.call;

import com.welretra.radella.im.chat.facechat.FaceChatRtcManager;

/**
 * Call state for screens outside the call activities.
 */
public class CallStateUtils {

    /**
     * True while a voice or video call is set up or running (its engine exists).
     */
    public static boolean isInCall() {
        return FaceChatRtcManager.hasEngine();
    }
}
