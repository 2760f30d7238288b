/*
 * Declares what the activity hosting post pages provides: exclusion lists, player state,
 * video/loading/playing flags, and a chrome toggle that image taps invoke.
 */
package com.welretra.radella.ui.post;

import com.welretra.radella.player.PlaybackTracker;

import java.util.List;

public interface PostCallback {
    List<String> getExcludedTopics();

    List<Long> getExcludedUsers();

    List<Long> getExcludedMusics();

    PlaybackTracker.OwnerHolder getPlayerState();

    boolean isVideoPost();

    boolean isLoading();

    boolean isPlaying();

    void toggleChrome();
}
