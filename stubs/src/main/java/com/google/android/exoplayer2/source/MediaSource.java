/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. A piece of media to play.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
