/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Only its decoder failure, which names the mime type that could not be decoded.
 */
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public final String mimeType;

        public DecoderInitializationException(String mimeType, Throwable cause) {
            super("Decoder init failed: " + mimeType, cause);
            this.mimeType = mimeType;
        }
    }
}
