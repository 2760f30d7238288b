/*
 * Shows a video card that switches between a thumbnail and an ExoPlayer PlayerView and drives both
 * through a lazily created PlayerController. bindVideo attaches the card's image info and a
 * PlaybackTracker. After that, the tracker supplies the media source and resume position, and it
 * receives play-state codes, progress and errors. Player callbacks come back through
 * onStateChanged, onPlayingChanged and onProgress. These update the CardPlayerGuideView child, the
 * buffering spinner, the keep-screen-on flag and the owner entry in the state callback. Taps and
 * drags in the guide view return here as onModeSelected and onSeek, and network-type checks decide
 * whether playback may start without a user request.
 */
package com.welretra.radella.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.util.ToastUtil;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.helper.ViewActivityUtils;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

public class CardVideoView extends ConstraintLayout implements View.OnClickListener, PlayerGuideView.GuideListener,
        PlaybackTracker.PositionListener, PlaybackTracker.PlayCheck, PlayerController.PlayerHost,
        PlayerController.PlayerStateListener, Releasable {
    public static boolean isWifiAvailable(Context context) {
        // True only on a mobile network while the local config still marks the mobile-data tip as
        // pending; both start paths then mark it shown and show the toast.
        return isMobileNetwork(context) && SessionManager.fromContext(context).getLocalConfig().isMobileTipPending();
    }

    public static boolean isNotConnected(Context context) {
        // Simply the negation of isMobileNetwork, so Wi-Fi and no network both give true.
        return !isMobileNetwork(context);
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Wi-Fi, a missing active network and any type other than mobile all give false.
        if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
            return info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }

    private PlaybackTracker playbackController;
    private PlayerView playerView;
    private UrlImageView thumbnail;
    private View networkView;
    private CardPlayerGuideView guideView;
    /**
     * Public, and set to null when full-screen hands it to the tracker; getPlayerWrapper then
     * builds a fresh one on next use.
     */
    public PlayerController playerWrapper;
    public UrlImgInfo imgInfo;
    private boolean landscapeVideo = false;
    private ViewGroup progressBar;
    private TextView bandwidthText;
    /**
     * Passed to the state callback as this card's value whenever playback is active.
     */
    public int currentState = 0;
    /**
     * When it is non-null, every player state change either registers this view as owner or clears
     * it.
     */
    private PlaybackTracker.OwnerHolder stateCallback;

    public CardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        playerView = (PlayerView)findViewById(R.id.player_view);
        thumbnail = (UrlImageView)findViewById(R.id.thumbnail);
        networkView = findViewById(R.id.play_network_view);
        guideView = (CardPlayerGuideView)findViewById(R.id.play_guide_view);
        progressBar = (ViewGroup)findViewById(com.sytavik.accountkit.R.id.progress_bar);
        bandwidthText = (TextView)progressBar.findViewById(R.id.bandwidth);

        this.setOnClickListener(this);
        findViewById(R.id.play_doplay).setOnClickListener(this);
        findViewById(R.id.play_cancel).setOnClickListener(this);

        // The guide view needs its listener before any touch, because its touch path calls
        // isLocked() directly.
        guideView.setDelegate(this);
        ProgressBar gifProgress = (ProgressBar) progressBar.findViewById(R.id.progress_bar_inner);
        gifProgress.getIndeterminateDrawable().setColorFilter(0xFFF4F4F4, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onPosition(final long bitrate) {
        // Assumes bits per second: the integer division by 8 runs first. For example, 800,000
        // gives 100,000 bytes, then 97.66 KB.
        final float kb = 1.0F * (bitrate / 8L) / 1024F;
        if (bitrate <= 0) {
            // Posting puts the text change on the view's message queue, whichever thread delivered
            // the value.
            bandwidthText.post(CardVideoView.this::showBandwidthInit);
        } else {
            bandwidthText.post(() -> showBandwidthKb(kb));
        }
    }

    private void showBandwidthInit() {
        bandwidthText.setText(bandwidthText.getContext().getString(R.string.bandwidth_init_fmt));
    }

    private void showBandwidthKb(float kb) {
        bandwidthText.setText(bandwidthText.getContext().getString(R.string.bandwidth_kb_fmt, kb));
    }

    public void setCropLayout(){
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playerView.setResizeMode(1);
    }

    public void setImageRes(UrlImageView.UrlImageConfig imgconf) {
        thumbnail.config = imgconf;
    }

    /**
     * A bound video always starts idle: the thumbnail is shown, the player is hidden, and the
     * spinner, progress reporting and network prompt are off.
     */
    public void bindVideo(final UrlImgInfo imgInfo, final PlaybackTracker playbackController, PlaybackTracker.OwnerHolder stateCallback) {
        if (this.playbackController == playbackController) {// 重复设置时过滤
            return;
        }

        this.imgInfo = imgInfo;
        // Resets the player before the tracker field changes, so the old media stops before the
        // new source is used.
        getPlayerWrapper().resetPlayer();

        // Null info counts as portrait; only width greater than height marks the clip as
        // landscape.
        landscapeVideo = imgInfo != null && imgInfo.width > imgInfo.height;

        thumbnail.setStringUrl(imgInfo != null ? imgInfo.stringUrl : null);

        this.playbackController = playbackController;
        // Registers this view for bitrate updates, which onPosition shows as bandwidth text.
        this.playbackController.setPositionListener(this);
        this.stateCallback = stateCallback;

        guideView.setVisibility(View.VISIBLE);
        guideView.showPlayState(0);

        setPlayerVisible(false);

        progressBar.setVisibility(View.GONE);
        if (this.playbackController != null) {
            this.playbackController.setReportProgress(false);
        }
        networkView.setVisibility(View.GONE);
    }

    private void setPlayerVisible(boolean visible) {
        playerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        thumbnail.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setFullScreenBtnClickListener(final OnClickListener fullScreenBtnClickListener) {
        fullScreenListener = (view) -> {CardVideoView.this.runFullScreenClick(fullScreenBtnClickListener, view);};
    }

    private OnClickListener fullScreenListener;

    private void runFullScreenClick(OnClickListener fullScreenBtnClickListener, View view) {
        // Pauses and then hands the current PlayerController to the tracker, so the full-screen
        // handler can take it over; this view gets a new controller on next use.
        release();

        // 直接传递播放控制模块
        if (playbackController != null) {
            playbackController.playerController = playerWrapper;
            playerWrapper = null;
        }

        fullScreenBtnClickListener.onClick(view);

        // The tracker is set to state 4 only after the caller's listener has run, and only for a
        // real view click.
        if (view != null && playbackController != null) {
            playbackController.setPlayState(getContext(), 4);
        }
    }

    private PlayerController getPlayerWrapper() {
        // Created on first use with auto-play on and this view as both host and listener. Even
        // release() and isLocked() go through here, so they create a controller if none exists.
        if (playerWrapper == null) {
            playerWrapper = new PlayerController();
            playerWrapper.setAutoPlay(true);
            playerWrapper.setHost(this);
            playerWrapper.setListener(this);
        }
        return playerWrapper;
    }

    public boolean isPlaying() {
        return getPlayerWrapper().isPlayingState();
    }

    private void updateKeepScreenOn(boolean value) {
        Activity activity = ViewActivityUtils.findActivity(this);
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (value) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    public boolean startPlaybackIfAllowed(boolean force) {
        // An active player counts as success without restarting.
        if (isPlaying()) {
            return true;
        }
        // A start without force goes ahead only when the network is not mobile; a start on mobile
        // data needs force.
        if (!force && !isNotConnected(getContext())) {
            return false;
        }
        getPlayerWrapper().restartOrResume(true);
        // The tracker hears state 1 and schedules a play check only if the start actually took
        // effect.
        if (isPlaying() && playbackController != null) {
            playbackController.setPlayState(getContext(), 1).schedulePlayCheck(this);
        }

        boolean result = isPlaying();
        // The toast needs a mobile network, and the non-forced path has just found none. So unless
        // the network changes in between, only forced starts warn here.
        if (result && isWifiAvailable(getContext())) {
            SessionManager.fromContext(getContext()).getLocalConfig().markMobileTipShown();
            warnMobileNetwork();
        }
        return result;
    }

    public boolean startPlayback() {
        boolean playing = getPlayerWrapper().startPlayback();
        // A failed start leaves a replay tip with the invalid-video message, so the user can
        // retry.
        if (!playing) {
            guideView.showReplayTip(R.string.player_invalid);
        }

        if (playing && isWifiAvailable(getContext())) {
            SessionManager.fromContext(getContext()).getLocalConfig().markMobileTipShown();
            warnMobileNetwork();
        }
        return playing;
    }

    @Override
    public void release() {
        // Only pauses; the controller stays alive until the view is detached.
        getPlayerWrapper().pausePlayback();
    }

    private void releasePlayer() {
        if (playerWrapper != null) {
            playerWrapper.release();
            playerWrapper = null;
        }
    }

    private void warnMobileNetwork() {
        if (isMobileNetwork(getContext())) {
            ToastUtil.showToast((Activity)getContext(), R.string.play_with_mobile_network);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player when the view leaves the window; the next use builds a new one.
        releasePlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts playback and asks the tracker for state 2 plus a play check.
            case R.id.play_doplay:
                resetPlayer();
                networkView.setVisibility(View.GONE);
                if (playbackController != null) {
                    playbackController.setPlayState(getContext(), 2).schedulePlayCheck(this);
                }
                break;
            case R.id.play_cancel:// 移动网络点击取消
                guideView.showPlayState(0);
                networkView.setVisibility(View.GONE);
                break;
            default:
                // A tap on the card shows the pause overlay while playing and the play overlay
                // otherwise, unless isLocked is true.
                if (v == this) {
                    if (!isLocked()) {
                        if (isPlaying()) {
                            guideView.showPlayState(1);
                        } else {
                            guideView.showPlayState(2);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onSeek(int position) {
        // The tracker turns the percent into a position; the player jumps there only if the
        // tracker accepts the update.
        if (playbackController != null && playbackController.updateProgressPercent(position, getContext())) {
            getPlayerWrapper().playAt(playbackController.getPosition(), true);
        }
    }

    @Override
    public void onModeSelected(int mode) {
        // Mode codes come from CardPlayerGuideView.getPlayStateCode. These branches call
        // playbackController without a null check, so a video must be bound first.
        switch (mode) {
            case 0:
                resetPlayer();
                playbackController.setPlayState(getContext(), 2).schedulePlayCheck(this);
                break;
            // The play icon was pressed while the guide showed state 1: pause and send tracker
            // state 3.
            case 1:
                release();
                playbackController.setPlayState(getContext(), 3);
                break;
            // Landscape clips resume through the controller directly; other clips go through
            // startPlayback, which shows the invalid tip on failure.
            case 2:
                if (landscapeVideo) {
                    getPlayerWrapper().startPlayback();
                } else {
                    resetPlayer();
                }
                playbackController.setPlayState(getContext(), 2).schedulePlayCheck(this);
                break;
            case 3:
                if (landscapeVideo) {
                    getPlayerWrapper().restart(true);
                } else {
                    getPlayerWrapper().restart(true);
                }
                playbackController.setPlayState(getContext(), 2).schedulePlayCheck(this);
                break;
        }
    }

    private void resetPlayer() {
        if (landscapeVideo) {
            startPlayback();
        } else {
            startPlayback();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // region for PlayerController.PlayerHost
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public MediaSource getPlayerMediaSource() {
        // Without a bound tracker there is no media source to give the controller.
        return playbackController != null ? playbackController.createMediaSource(getContext()) : null;
    }

    @Override
    public Context getPlayerContext() {
        return getContext();
    }

    @Override
    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public long getPlayerResumePosition() {
        // Resumes from the tracker's stored position, or from 0 when no video is bound.
        return playbackController != null ? playbackController.getPlayedPosition() : 0L;
    }
    // endregion

    @Override
    public void onStateChanged(int playerState) {
        // Only the 4, 2 and default branches clear this; it later drives keep-screen-on and the
        // ownership callback.
        boolean playing = true;
        switch (playerState) {
            case 3:
                guideView.showReplayTip(R.string.player_replay);
                if (playbackController != null) {
                    playbackController.refreshProgress(getContext());
                    // lastState still holds the previous state here, because it is updated at the
                    // end of this method.
                    if (1 == lastState) {
                        playbackController.setPlayState(getContext(), 5);
                    }
                }
                // Rewinds to 0 and keeps playing. The guide is then set to state 1 with an
                // immediate hide, which clears the replay tip that was just set.
                getPlayerWrapper().playAt(0L, true);
                guideView.updatePlayState(1, false);
                break;
            case 4:
                guideView.showReplayTip(R.string.player_error);
                if (playbackController != null) {
                    ExoPlaybackException error = getPlayerWrapper().getPlaybackError();
                    // A renderer error of type 1 whose decoder could not start for video/hevc
                    // stores an HEVC preference of 0 through PlayerHelper.
                    if (error != null
                        && error.type == 1
                        && (error.getRendererException() instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException)
                        && "video/hevc".equals(((com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException)error.getRendererException()).mimeType)) {
                        PlayerHelper.setHevcPref(getContext(), 0L);
                    }
                    // The tracker gets the error and is asked to preload, even when the error is
                    // null.
                    playbackController.onPlaybackError(getContext(), error);
                    playbackController.preload(getContext());
                }
                playing = false;
                break;
            case 1:
                // Shows the player and hides the guide's controls at once.
                playerView.setVisibility(View.VISIBLE);
                guideView.updatePlayState(1, false);
                break;
            case 2:
                guideView.showPlayState(2);
                playing = false;
                break;
            default:
                // With no delayed hide, state 0 hides all guide children at once, and the
                // thumbnail replaces the player.
                guideView.changePlayState(0, false);
                setPlayerVisible(false);
                playing = false;
                break;
        }
        // The screen stays on exactly while this method judges playback active.
        updateKeepScreenOn(playing);

        if (stateCallback != null) {
            if (playing) {
                stateCallback.setOwner(this, currentState);
            } else {
                stateCallback.clearOwner(this);
            }
        }

        // Recorded last, so the next call can compare against the state before it.
        lastState = playerState;
    }

    private int lastState = 0;

    @Override
    public void onPlayingChanged(boolean isPlaying, boolean isBuffering) {
        // The spinner shows only while playing and buffering, and tracker progress reporting is
        // tied to its visibility.
        progressBar.setVisibility(isPlaying && isBuffering ? View.VISIBLE : View.GONE);
        if (playbackController != null) {
            playbackController.setReportProgress(progressBar.getVisibility() == View.VISIBLE);
        }

        // Buffering without playback sends tracker state 6.
        if (playbackController != null && !isPlaying && isBuffering) {
            playbackController.setPlayState(getContext(), 6);
        }
    }

    @Override
    public void onProgress(long position, long bufferedPosition, long duration) {
        // The guide view clamps negative times before formatting them.
        guideView.updateProgress(position, bufferedPosition, duration);
        if (playbackController != null) {
            playbackController.updateProgress(position, duration, getContext());
        }
    }

    @Override
    public void onCompleted() {
        // Hides the thumbnail so the last frame stays visible in the player view.
        setPlayerVisible(true);
    }

    @Override
    public boolean isLocked() {
        // Uses the controller's isPlaying, which differs from isPlayingState used by isPlaying().
        // The guide view gives up touches and mode taps while this returns true.
        return getPlayerWrapper().isPlaying();
    }

    @Override
    public boolean isCurrent() {
        return isPlaying();
    }
}
