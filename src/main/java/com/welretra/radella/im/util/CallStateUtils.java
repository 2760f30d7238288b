package com.welretra.radella.im.util;

import android.os.SystemClock;

import com.hyphenate.chat.EMBase;
import com.hyphenate.chat.adapter.EMAConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Guards against double taps: a tap counts only when the last counted one is far enough back.
 */
public class CallStateUtils {
    private static long lastTap, lastCameraTap, lastEnd;

    /** True (ignore the tap) within 500 ms of the last counted tap. */
    public static synchronized boolean isLocked() {
        long now = SystemClock.elapsedRealtime();
        if (lastTap != 0 && now - lastTap < 500) {
            return true;
        }
        lastTap = now;
        return false;
    }

    /** The same for switching the camera, which takes longer: 1 s. */
    public static synchronized boolean isCameraLocked() {
        long now = SystemClock.elapsedRealtime();
        if (lastCameraTap != 0 && now - lastCameraTap < 1000) {
            return true;
        }
        lastCameraTap = now;
        return false;
    }

    /** The same for a call's end report, on a clock of its own that taps do not touch: 500 ms. */
    public static synchronized boolean isCalling() {
        long now = SystemClock.elapsedRealtime();
        if (lastEnd != 0 && now - lastEnd < 500) {
            return true;
        }
        lastEnd = now;
        return false;
    }

    /** The rows of a conversation list, as the list view holds them. */
    public static List<EMBase> buildConversationList(List<EMBase<EMAConversation>> conversations) {
        return conversations == null ? new ArrayList<EMBase>() : new ArrayList<EMBase>(conversations);
    }
}
