/*
 * Stand-in for the Agora RTC engine (io.agora.rtc), not the real SDK: plain, no media. An engine
 * joins and leaves named channels held in this process; engines in the same channel hear of each
 * other through their event handlers (onJoinChannelSuccess, onUserJoined, onUserOffline).
 */
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_840x480 = new VideoDimensions(840, 480);

    public enum FRAME_RATE { FRAME_RATE_FPS_15, FRAME_RATE_FPS_24, FRAME_RATE_FPS_30 }

    public enum ORIENTATION_MODE { ORIENTATION_MODE_ADAPTIVE, ORIENTATION_MODE_FIXED_LANDSCAPE, ORIENTATION_MODE_FIXED_PORTRAIT }

    public static class VideoDimensions {
        public final int width, height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public final VideoDimensions dimensions;
    public final FRAME_RATE frameRate;
    public final int bitrate;
    public final ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
