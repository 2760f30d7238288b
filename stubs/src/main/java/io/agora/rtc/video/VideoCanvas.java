/*
 * Stand-in for the Agora RTC engine (io.agora.rtc), not the real SDK: plain, no media. An engine
 * joins and leaves named channels held in this process; engines in the same channel hear of each
 * other through their event handlers (onJoinChannelSuccess, onUserJoined, onUserOffline).
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1, RENDER_MODE_FIT = 2;
    public final View view;
    public final int renderMode, uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
