/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Makes a SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
