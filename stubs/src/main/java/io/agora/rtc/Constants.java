/*
 * Stand-in for the Agora RTC engine (io.agora.rtc), not the real SDK: plain, no media. An engine
 * joins and leaves named channels held in this process; engines in the same channel hear of each
 * other through their event handlers (onJoinChannelSuccess, onUserJoined, onUserOffline).
 */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
