/*
 * Shows a video entry inside a list: a thumbnail loaded from a URL with a play guide overlay on
 * top, tied to a PlaybackTracker session. The views are looked up in onFinishInflate, so
 * setImageRes and bind only work on an inflated view. bind records the image, loads its URL and
 * puts the guide back in state 0. When the guide reports mode 0, the click goes to the listener
 * set by setFullScreenBtnClickListener, so that listener has to be set first. For the player, it
 * returns the session's media source and played position, or null and 0 when there is no session.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

public class CellVideoView extends ConstraintLayout implements View.OnClickListener, PlayerGuideView.GuideListener, PlaybackTracker.PlayCheck,
    PlayerController.PlayerHost, PlayerController.PlayerStateListener, Releasable {
  private boolean landscape = false;
  private boolean fullScreen = false;
  private int playState = 0;
  private PlayerGuideView guideView;

  private PlaybackTracker session;
  public UrlImgInfo imageInfo;
  private UrlImageView thumbnail;
  private PlaybackTracker.OwnerHolder sessionCallback;

  private View.OnClickListener fullScreenListener;

  /**
   * Inflates without attaching to the parent, so the caller adds the view itself; the cast works
   * only because the layout's root element is this class.
   */
  public static CellVideoView inflate(LayoutInflater inflater, ViewGroup parent) {
    return (CellVideoView) inflater.inflate(R.layout.cell_video_view, parent, false);
  }

  public CellVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    thumbnail = findViewById(R.id.thumbnail);
    guideView = findViewById(R.id.play_guide_view);
    // Making this the delegate also makes the guide listen for clicks on itself and its play icon
    // and for touches on its progress bar.
    guideView.setDelegate(this);
  }

  public void setImageRes(UrlImageView.UrlImageConfig config) {
    thumbnail.config = config;
  }

  public void bind(UrlImgInfo imgInfo, PlaybackTracker session, PlaybackTracker.OwnerHolder callback) {
    // Rebinding the same non-null session does nothing, so the thumbnail and guide state are kept. A
    // different session, including null, resets the guide to state 0 and shows the thumbnail
    // again.
    if (session != null && this.session == session) {
      return;
    }
    this.imageInfo = imgInfo;
    // Landscape only when the image is strictly wider than tall; for example 1920 by 1080 gives
    // true, while a square image gives false.
    landscape = imgInfo.width > imgInfo.height;
    thumbnail.setStringUrl(imgInfo.stringUrl);

    this.session = session;
    this.sessionCallback = callback;
    // State 0 shows the play icon and hides the progress controls; it also sets the guide's mode
    // to 0, which onModeSelected treats as a request for full screen.
    guideView.setPlayState(0);
    setThumbnailHidden(false);
  }

  private void setThumbnailHidden(boolean hidden) {
    thumbnail.setVisibility(hidden ? GONE : VISIBLE);
  }

  public void setFullScreenBtnClickListener(View.OnClickListener listener) {
    fullScreenListener = v -> {listener.onClick(v);} ;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    releasePlayer();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // A playing cell shows the pause icon (state 1); otherwise it shows the play icon (state 2).
    // Both states show the controls.
    if (v == this) {
      if (isPlaying()) {
        guideView.setPlayState(1);
      } else {
        guideView.setPlayState(2);
      }
    }
  }

  @Override
  public void onModeSelected(int mode) {
    // Only mode 0 is handled. The guide reports mode 0 while it is still in the state that bind
    // set, so tapping a freshly bound cell opens full screen.
    if (mode == 0) {
      invokeFullScreen();
    }
  }

  private void invokeFullScreen() {
    // The listener gets a null view, so it must not rely on its View argument.
    fullScreenListener.onClick(null);
  }

  @Override
  public MediaSource getPlayerMediaSource() {
    // Each call asks the session for a new media source.
    return session != null ? session.createMediaSource(getContext()) : null;
  }

  @Override
  public void onProgress(long position, long duration, long bufferedDuration) {
  }

  @Override
  public void onPlayingChanged(boolean isPlaying, boolean shouldBuffering) {
  }

  @Override
  public Context getPlayerContext() {
    return getContext();
  }

  @Override
  public long getPlayerResumePosition() {
    // With no session, playback starts from position 0.
    return session != null ? session.getPlayedPosition() : 0;
  }

  @Override
  public void onSeek(int progress) {
  }

  public boolean isPlaying() {
    return false;
  }

  private void releasePlayer() {
  }

  public static boolean isAvailable(Context context) {
    return false;
  }

  public boolean isFullScreenMode() {
    return false;
  }

  public int state = 0;

  public void resetState() {
  }

  /**
   * The cell does not play by itself (the card or the full-screen player does), so being chosen
   * changes nothing here, as resetState.
   */
  public void onSelected() {
  }

  @Override
  public void onCompleted() {
  }

  @Override
  public PlayerView getPlayerView() {
    return null;
  }

  @Override
  public void onStateChanged(int state) {
  }

  @Override
  public void release() {
  }

  @Override
  public boolean isCurrent() {
    return false;
  }
}
