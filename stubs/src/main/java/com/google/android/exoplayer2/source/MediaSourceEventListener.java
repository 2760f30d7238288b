/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Media source events (none are sent by this stand-in).
 */
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
