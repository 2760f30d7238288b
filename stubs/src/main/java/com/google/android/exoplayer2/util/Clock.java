/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. A clock; DEFAULT is SystemClock.
 */
package com.google.android.exoplayer2.util;

public interface Clock {
    Clock DEFAULT = android.os.SystemClock::elapsedRealtime;

    long elapsedRealtime();
}
