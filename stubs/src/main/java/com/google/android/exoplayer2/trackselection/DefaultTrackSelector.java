/*
 * Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer2), which is not served; not the real
 * library: the members that the app calls. Track choice is left to MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public final AdaptiveTrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
