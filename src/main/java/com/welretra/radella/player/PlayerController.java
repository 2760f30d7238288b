/*
 * Drives one ExoPlayer for a host that supplies the context, view, media source and resume
 * position, and mirrors its state to one listener. Commands such as playAt, startPlayback and
 * pausePlayback set the controller's own state (0 idle, 1 playing, 2 paused, 3 ended, 4 error) and
 * then create and prepare the player on demand. ExoPlayer callbacks map the player's state back
 * onto these fields and trigger progress updates, which repeat through a main-thread handler while
 * playback is active. The media source is prepared at most once until an error, a reset or a new
 * player clears mediaSourcePrepared.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;

class PlayerController extends Player.DefaultEventListener implements VideoListener {

    /**
     * True once the host's source has been prepared and seeked.
     */
    private boolean mediaSourcePrepared = false;

    private PlayerStateListener listener;
    private PlayerHost host;

    private ExoPlayer player;
    private boolean autoPlay = false;
    private Handler mainHandler;
    private Runnable progressTask;
    private ExoPlaybackException playbackError;

    // 0: idle, 1: playing, 2: paused, 3: ended, 4: error
    private int playbackState = 0;
    /**
     * Follows the player's buffering state, separately from playbackState.
     */
    private boolean playing = false;

    /**
     * Last progress sent, replayed to a newly set listener.
     */
    private long currentPosition;
    private long bufferedPosition;
    private long duration;

    {
        mainHandler = new Handler(Looper.getMainLooper());
        // One Runnable instance so removeCallbacks can cancel it.
        progressTask = this::onProgressTick;
    }

    private void attachPlayer(Player player) {
        PlayerView playerView = null != host ? host.getPlayerView() : null;
        if (null != playerView) {
            playerView.setPlayer(player);
        }
    }

    public void setHost(PlayerHost host) {
        // Detaching from the old host's view first keeps one player from being shown in two views.
        if (host != this.host) {
            attachPlayer(null);
            this.host = host;
            attachPlayer(this.player);
        }
    }

    public void setListener(PlayerStateListener listener) {
        if (this.listener == listener) {
            return;
        }
        // The outgoing listener is told playback is idle and stopped so it does not keep stale
        // state.
        if (null != this.listener && this.playbackState != 0) {
            this.listener.onStateChanged(0);
            this.listener.onPlayingChanged(false, false);
        }

        this.listener = listener;
        // The incoming listener gets the full current state at once.
        if (null != this.listener) {
            this.listener.onStateChanged(this.playbackState);
            this.listener.onPlayingChanged(this.playing, isPlayingState());
            this.listener.onProgress(currentPosition, bufferedPosition, duration);
        }
    }

    private void prepareMediaSource() {
        if (mediaSourcePrepared) {
            return;
        }
        MediaSource mediaSource = null != host ? host.getPlayerMediaSource() : null;
        // Without a host or source nothing is prepared, and the next call tries again.
        if (null != mediaSource) {
            this.player.prepare(mediaSource);
            // Seeks right after prepare so playback starts at the host's resume position.
            this.player.seekTo(host.getPlayerResumePosition());
            mediaSourcePrepared = true;
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private Player getOrCreatePlayer() {
        // A player is created only when a host exists; otherwise the current player field is
        // returned as is.
        if (null == player && null != host) {
            player = PlayerHelper.createPlayer(host.getPlayerContext());
            if (this.autoPlay) {
                // 1 is ExoPlayer's repeat-one mode, so auto-play videos loop.
                player.setRepeatMode(1);
            }
            // Overrides the true set by createPlayer, so nothing starts until a command asks.
            player.setPlayWhenReady(false);
            player.addListener(this);
            player.getVideoComponent().addVideoListener(this);
            attachPlayer(player);
            // A new player has no source yet, so the flag is reset before preparing.
            mediaSourcePrepared = false;
        }
        prepareMediaSource();
        return player;
    }

    public void playAt(long position, boolean play) {
        // Cancels the pending tick; the seek's onSeekProcessed or a state change reschedules it.
        mainHandler.removeCallbacks(progressTask);
        setPlaybackState(play ? 1 : 2);
        Player currentPlayer = getOrCreatePlayer();
        currentPlayer.setPlayWhenReady(play);
        currentPlayer.seekTo(position);
    }

    public boolean startPlayback() {
        setPlaybackState(1);
        getOrCreatePlayer().setPlayWhenReady(true);
        // False tells the caller that no source could be prepared yet.
        return mediaSourcePrepared;
    }

    public void pausePlayback() {
        if (isPlayingState()) {
            setPlaybackState(2);
            getOrCreatePlayer().setPlayWhenReady(false);
        }
    }

    public void restart(boolean removeSource) {
        if (removeSource) {
            // stop(true) drops the source, and resetPlayer clears the flag, so playAt prepares it
            // again.
            getOrCreatePlayer().stop(true);
            resetPlayer();
        }
        playAt(0, true);
    }

    public void restartOrResume(boolean restart) {
        // An ended video restarts only when asked; otherwise nothing happens.
        if (3 == playbackState) {
            if (restart) {
                restart(false);
            }
        } else if (null != player) {
            // Resumes from the player's own position, clamped at 0.
            playAt(Math.max(0, player.getCurrentPosition()), true);
        } else {
            startPlayback();
        }
    }

    public void release() {
        if (null == player) {
            return;
        }
        // Listeners see idle, zero progress and not playing before the player is released.
        setPlaybackState(0);
        notifyProgress(0, 0, 0);
        setPlaying(false);
        attachPlayer(null);
        player.setPlayWhenReady(false);
        player.removeListener(this);
        player.getVideoComponent().removeVideoListener(this);
        player.release();
        player = null;
    }

    public void resetPlayer() {
        if (mediaSourcePrepared) {
            mediaSourcePrepared = false;
            setPlaybackState(0);
            notifyProgress(0, 0, 0);
            setPlaying(false);
        }
    }

    private void notifyProgress(long position, long bufferedPosition, long duration) {
        this.currentPosition = position;
        this.bufferedPosition = bufferedPosition;
        this.duration = duration;
        if (null != listener) {
            listener.onProgress(currentPosition, bufferedPosition, duration);
        }
    }

    private void updateProgress(boolean postCheck) {
        mainHandler.removeCallbacks(progressTask);
        long delayMs = 1000;
        if (null != player) {
            long duration = player.getDuration();
            long position = player.getCurrentPosition();
            long bufferedPosition = player.getBufferedPosition();
            // During the first second the next tick lands on the 1000 ms mark: at 300 ms it waits
            // 700 ms.
            if (position < 1000) {
                delayMs = 1000 - position;
            }

            notifyProgress(position, bufferedPosition, duration);
        }

        // Without postCheck the values are sent once and ticking stops.
        if (postCheck) {
            mainHandler.postDelayed(progressTask, delayMs);
        }
    }

    private void scheduleProgressUpdate() {
        updateProgress(shouldTrackProgress());
    }

    private boolean shouldTrackProgress() {
        // Ticks continue in the playing state, or in the paused state while buffering.
        return (2 == playbackState && playing) || (1 == playbackState);
    }

    public boolean isPlayingState() {
        return (1 == playbackState);
    }

    public boolean isPlaying() {
        return playing;
    }

    public ExoPlaybackException getPlaybackError() {
        // Returns the stored error only while in the error state.
        return 4 == playbackState ? playbackError : null;
    }

    private void onProgressTick() {
        scheduleProgressUpdate();
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            if (null != listener) {
                listener.onStateChanged(this.playbackState);
            }
        }
    }

    private void setPlaying(boolean playing) {
        if (playing != this.playing) {
            this.playing = playing;
            if (null != listener) {
                listener.onPlayingChanged(this.playing, isPlayingState());
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ExoPlayer states: 1 idle keeps the state and clears playing; 2 buffering sets playing; 3
        // ready becomes playing or paused from playWhenReady; 4 ended becomes ended. Playing ends
        // up false except for buffering, and for unknown states, which keep it.
        int targetState = this.playbackState;
        boolean targetPlaying = false;
        switch (playbackState) {
            case 2:
                targetPlaying = true;
                break;
            case 4:
                targetState = 3;
                break;
            case 1:
                break;
            case 3:
                targetState = playWhenReady ? 1 : 2;
                break;
            default:
                targetPlaying = this.playing;
                break;
        }
        setPlaybackState(targetState);
        setPlaying(targetPlaying);
        scheduleProgressUpdate();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        playbackError = error;
        // Clearing the flag makes the next command prepare the source again.
        this.mediaSourcePrepared = false;
        setPlaybackState(4);
    }

    @Override
    public void onSeekProcessed() {
        if (null != player) {
            scheduleProgressUpdate();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // The first rendered frame is reported through onCompleted.
        if (null != listener) {
            listener.onCompleted();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    public interface PlayerHost {
        Context getPlayerContext();

        PlayerView getPlayerView();

        MediaSource getPlayerMediaSource();

        long getPlayerResumePosition();
    }

    public interface PlayerStateListener {
        void onProgress(long currentPosition, long bufferedPosition, long duration);

        void onPlayingChanged(boolean playing, boolean playerPlaying);

        void onStateChanged(int state);

        void onCompleted();
    }

}
