/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Constants.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final long LENGTH_UNSET = -1;
    public static final int TYPE_DASH = 0, TYPE_SS = 1, TYPE_HLS = 2, TYPE_OTHER = 3;

    private C() {
    }
}
