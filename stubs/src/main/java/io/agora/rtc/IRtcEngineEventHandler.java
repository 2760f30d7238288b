/*
 * Stand-in for the Agora RTC engine (io.agora.rtc), not the real SDK: plain, no media. An engine
 * joins and leaves named channels held in this process; engines in the same channel hear of each
 * other through their event handlers (onJoinChannelSuccess, onUserJoined, onUserOffline).
 */
package io.agora.rtc;

/** The engine's callbacks; each does nothing unless overridden. */
public abstract class IRtcEngineEventHandler {
    public static class ErrorCode {
        public static final int ERR_TOKEN_EXPIRED = 109;
    }

    public static class RtcStats {
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason 0: the user left. */
    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onError(int err) {
    }

    public void onRequestToken() {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }
}
