/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. A playback failure: type, and the renderer error for TYPE_RENDERER.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0, TYPE_RENDERER = 1, TYPE_UNEXPECTED = 2;
    public final int type;

    ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
