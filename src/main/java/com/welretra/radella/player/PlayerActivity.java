/*
 * Plays video full screen, either from a PlaybackTracker session passed through the static pending
 * slots or from the intent's data URI plus a "ResumePositionKey" extra. The controller comes from
 * the session when the session has one; otherwise getPlayerController creates one and keeps it.
 * Guide events (onModeSelected, onSeek) drive the controller and report play states to the
 * session. Controller callbacks (onStateChanged, onProgress, onPlayingChanged) update the guide,
 * the loading spinner and the session. When the activity is finishing, onPause asks the
 * ReuseCallback whether to hand the controller on; if it does not, onDestroy releases the
 * controller.
 */
package com.welretra.radella.player;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import java.lang.ref.WeakReference;

public class PlayerActivity extends LoginAwareActivity implements PlayerGuideView.GuideListener, PlaybackTracker.PlayCheck,
    PlayerController.PlayerHost, PlayerController.PlayerStateListener {
  private ProgressBar progressBar;
  private Uri mediaUri;
  private CardPlayerGuideView guideView;
  private PlaybackTracker session;
  private PlayerController controller;
  /**
   * The reference is weak. If the callback has been collected by the time the activity finishes,
   * there is no reuse, and the controller is released.
   */
  private WeakReference<ReuseCallback> callbackRef;
  private Bitmap artwork;
  private PlayerView playerView;
  private long resumePosition = 0;
  private long durationMs = 0;
  private UrlImageView thumbnail;
  private UrlImgInfo imageInfo;

  /**
   * One-shot hand-off slots. adoptPendingSession copies them into the next instance and clears them, so
   * each hand-off is used by a single onCreate.
   */
  private static PlaybackTracker pendingSession;
  private static ReuseCallback pendingCallback;
  private static Bitmap pendingArtwork;
  private static UrlImgInfo pendingImageInfo;

  public interface ReuseCallback {
    boolean shouldReuse(PlaybackTracker session, boolean isPlaying);
  }

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(PlayerActivity.class.getSimpleName(), "onCreate");
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    setRequestedOrientation(SCREEN_ORIENTATION_SENSOR);
    setContentView(R.layout.activity_player);
    // The session is adopted before the intent is read. When a session exists, the lines below
    // replace the intent's resume position and zeroed duration with the session's values.
    adoptPendingSession();
    readIntentExtras();

    // A tap anywhere on the root layout asks the guide to show state 1.
    findViewById(R.id.root_layout).setOnClickListener(this::showPauseGuideView);
    thumbnail = findViewById(R.id.thumbnail);
    guideView = findViewById(R.id.play_guide_view);
    guideView.setDelegate(this);
    playerView = findViewById(R.id.player_view);
    // The bitmap handed over with the session becomes the PlayerView's default artwork.
    if (artwork != null) {
      playerView.setDefaultArtwork(artwork);
    }
    if (imageInfo != null) {
      thumbnail.config = UrlImageView.UrlImageConfig.createForActivity(this);
      thumbnail.setStringUrl(imageInfo.stringUrl);
    }
    progressBar = findViewById(com.sytavik.accountkit.R.id.progress_bar);
    progressBar.getIndeterminateDrawable().setColorFilter(0xFFF4F4F4, PorterDuff.Mode.MULTIPLY);
    if (session != null) {
      durationMs = session.getDuration();
      resumePosition = session.getPlayedPosition();
      session.postPlayCheck(this, true);
    }

    // A controller that the session carries is taken over: it resumes, and its listener and host
    // are pointed at this activity so that later callbacks arrive here.
    PlayerController player = session != null ? session.playerController : null;
    if (player != null) {
      player.restartOrResume(true);
      player.setListener(this);
      player.setHost(this);
    }
  }

  /**
   * Turning back to portrait closes the player with a fade instead of showing a portrait layout.
   */
  @Override public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      finishWithFade();
    }
    Log.d(PlayerActivity.class.getSimpleName(), "orientation=" + newConfig.orientation);
  }

  private void finishWithFade() {
    finish();
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override protected void onResume() {
    super.onResume();
    // getPlayerController creates a controller if none exists, so onResume always has one to
    // start.
    getPlayerController().startPlayback();
  }

  @Override protected void onPause() {
    super.onPause();
    PlayerController player = getPlayerController();
    // The state is read before pausing, so the reuse callback learns whether video was playing
    // when the user left.
    boolean isPlaying = player.isPlayingState();
    if (isPlaying) {
      player.pausePlayback();
    }
    if (isFinishing()) {
      setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
      // Example: with no callback, or one that returns false, controller becomes the player just
      // used (even the session's own controller), and onDestroy releases it.
      boolean reuse = callbackRef != null && callbackRef.get() != null && callbackRef.get().shouldReuse(session, isPlaying);
      // a reusing callback takes the controller over, so it is not released in onDestroy
      if (reuse) {
        controller = null;
      } else {
        controller = player;
      }
    }
  }

  @Override protected void onDestroy() {
    // Releases the controller kept in onPause or created by getPlayerController. A reused one was set to
    // null and survives.
    PlayerController player = this.controller;
    if (player != null) {
      player.release();
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // A cancelled request arrives with an empty grantResults and counts as a denial, so the toast
    // is shown and the activity closes.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      getPlayerController().startPlayback();
    } else {
      ToastUtil.showToast(this, R.string.player_storage_permission_denied);
      finish();
    }
  }

  @Override
  public void onSeek(final int percent) {
    // Seeking is tried in three ways. First the session: if it accepts the percent, playback jumps
    // to its position. Next the known duration: for example, a duration of 200000 and 25 percent
    // gives 50000. If the duration is still 0, playback just starts.
    if (session != null && session.updateProgressPercent(percent, this)) {
      getPlayerController().playAt(session.getPosition(), true);
    } else if (durationMs > 0) {
      resumePosition = Math.round(durationMs * percent / 100f);
      getPlayerController().playAt(resumePosition, true);
    } else {
      getPlayerController().startPlayback();
    }
  }

  @Override public void onModeSelected(final int mode) {
    // Mode 0 or 2 plays and mode 1 pauses; mode 3 restarts from the beginning. Reporting state 2
    // also schedules a play check, and any other mode is ignored.
    switch (mode) {
      case 0:
      case 2:
        getPlayerController().startPlayback();
        sendSessionEvent(2);
        break;
      case 1:
        getPlayerController().pausePlayback();
        sendSessionEvent(3);
        break;
      case 3:
        getPlayerController().restart(true);
        sendSessionEvent(2);
        break;
    }
  }

  public void showPauseGuideView(View view) {
    guideView.showPlayState(1);
  }

  private void adoptPendingSession() {
    // The callback, artwork and image info are taken only together with a pending session.
    // Clearing the slots lets no later instance pick up the same hand-off.
    if (session == null && pendingSession != null) {
      session = pendingSession;
      pendingSession = null;

      callbackRef = new WeakReference<>(pendingCallback);
      pendingCallback = null;
      artwork = pendingArtwork;
      pendingArtwork = null;
      imageInfo = pendingImageInfo;
      pendingImageInfo = null;

    }
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {
      mediaUri = intent.getData();
      // The resume position defaults to 0 when the extra is missing. Because the duration is reset
      // to 0, onSeek only restarts playback until the first onProgress reports a duration.
      this.resumePosition = intent.getLongExtra("ResumePositionKey", 0);
      this.durationMs = 0;
    }
  }

  private PlayerController getPlayerController() {
    // The session's controller takes priority. The activity's own controller is created once,
    // cached in controller and released in onDestroy.
    if (session != null && session.playerController != null) {
      return session.playerController;
    }
    PlayerController player = controller;
    if (player == null) {
      player = this.controller = new PlayerController();
      player.setHost(this);
      player.setListener(this);
    }
    return player;
  }

  @Override
  public boolean isCurrent() {
    return getPlayerController().isPlaying();
  }

  @Override
  public MediaSource getPlayerMediaSource() {
    MediaSource ref;
    if (session != null) {
      ref = session.createMediaSource(this);
    } else if (mediaUri != null) {
      // When this call starts a storage permission request, it returns true and no source is
      // built; playback starts again in onRequestPermissionsResult if permission is granted.
      if (Util.maybeRequestReadExternalStoragePermission(this, mediaUri)) {
        ref = null;
      } else {
        ref = PlayerHelper.createMediaSource(this, mediaUri, null, null, null, null);
      }
    } else {
      ref = null;
    }
    return ref;
  }

  @Override
  public PlayerView getPlayerView() {
    return playerView;
  }

  @Override
  public long getPlayerResumePosition() {
    return session != null ? session.getPlayedPosition() : resumePosition;
  }

  @Override
  public void onStateChanged(int state) {
    // State 1 shows the pause look and state 2 the play look. State 3 seeks back to 0, then runs
    // the session's play check and reports state 5. State 4 shows the error tip and passes the
    // controller's error to the session. Any other value resets the guide and shows the thumbnail
    // again.
    switch (state) {
      case 1:
        guideView.setPlayState(1);
        break;
      case 2:
        guideView.showPlayState(2);
        break;
      case 3:
        getPlayerController().playAt(0, true);
        guideView.setPlayState(1);
        if (session != null) {
          session.onPlayCheck(this);
          session.setPlayState(this, 5);
        }
        break;
      case 4:
        guideView.showReplayTip(R.string.player_error);
        if (session != null) {
          session.onPlaybackError(this, getPlayerController().getPlaybackError());
        }
        break;
      default:
        guideView.showPlayState(0);
        thumbnail.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPlayingChanged(boolean isPlaying, boolean playWhenReady) {
    // The spinner is visible only while both flags are true.
    progressBar.setVisibility(isPlaying && playWhenReady ? View.VISIBLE : View.GONE);
    // Not playing while play was requested is reported to the session as state 6.
    if (session != null && !isPlaying && playWhenReady) {
      session.setPlayState(this, 6);
    }
  }

  @Override
  public void onProgress(long position, long bufferedDuration, long duration) {
    // These are kept so that onSeek and the session-less resume position use the latest values.
    this.resumePosition = position;
    this.durationMs = duration;
    guideView.updateProgress(position, bufferedDuration, duration);
    if (session != null) {
      session.updateProgress(position, duration, this);
    }
  }

  @Override
  public void onCompleted() {
    thumbnail.setVisibility(View.GONE);
  }

  private void sendSessionEvent(int state) {
    if (session != null) {
      session.setPlayState(this, state);
      // Only state 2, playback started, schedules a play check.
      if (2 == state) {
        this.session.schedulePlayCheck(this);
      }
    }
  }

  @Override
  public Context getPlayerContext() {
    return this;
  }

}
