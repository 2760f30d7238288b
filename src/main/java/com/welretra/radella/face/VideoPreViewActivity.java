/*
 * Plays back a recorded video, optionally with a chosen music track, and lets the user pick or
 * trim music before confirming. Launch extras reach the public fields through ARouter injection in
 * onCreate; playback starts in onStart and restarts after every music change, and pausePlayers
 * stops it in onPause and finish. With valid music, the video prepares first, then the audio is
 * reloaded and played from startCutPositionTime while a background thread polls the music
 * position. Confirming either copies the video to outputVideoPath or combines music and video,
 * then sets result 911 and finishes.
 */
package com.welretra.radella.face;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.welretra.radella.WelretraPictureSelector.WelretraVideoView;
import com.welretra.radella.face.audio.AudioInfo;
import com.welretra.radella.face.audio.AudioPlayerManager;
import com.welretra.radella.face.audio.VideoRemuxer;
import com.welretra.radella.face.audio.widget.MusicView;
import com.welretra.radella.helper.FileUtils;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.silkroadpk.meelan.R;

import io.reactivex.Observable;

import java.io.File;

public class VideoPreViewActivity extends LoginAwareActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    public String videoPath;

    public String outputVideoPath;

    public MusicInfo musicInfo;

    public int startCutPositionTime;

    private WelretraVideoView videoView;

    private AudioPlayerManager musicPlayer;

    /**
     * Set once music is present; once true, later music picks skip the remux step in
     * onActivityResult.
     */
    private boolean hasMusic;
    /**
     * The file actually played: starts as videoPath and switches to the remuxed temp file the
     * first time music is added.
     */
    private String currentVideoPath;
    /**
     * Temp file named "temp_" plus the video's name in the same folder; deleted after a successful
     * combine.
     */
    private String tempAudioPath;
    /**
     * Video position saved by pausePlayers; -1 before any pause.
     */
    private int lastPlayPosition = -1;

    private View recordDisposingLayout;

    private View faceMusicLayout;
    private TextView musicTitleView;
    private View cutMusicView;
    private MusicView musicChooseView;

    private View previewActionLayout;

    /**
     * Volatile because the main thread clears it in stopSyncThread and onDestroy while the sync
     * thread reads it in its loop.
     */
    private volatile boolean syncing;

    /**
     * Set by the sync thread once it pauses the music and reset by restartMusic on the main
     * thread, so the pause happens once per restart.
     */
    private volatile boolean musicStarted;

    /**
     * The current sync thread; an older one ends its loop once it is no longer this one.
     */
    private volatile Thread syncThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, with the screen kept on while the preview plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.face_video_preview);

        // Must run before the lines below, which read videoPath and musicInfo.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this);

        videoView = (WelretraVideoView) findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);
        // startVideoPlayback replaces this prepared listener whenever music is valid, so this
        // activity's onPrepared then no longer runs for later playbacks.
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        recordDisposingLayout = findViewById(R.id.recode_disposing_layout);

        previewActionLayout = findViewById(R.id.preview_action_layout);
        faceMusicLayout = findViewById(R.id.face_music_layout);

        musicTitleView = (TextView) findViewById(R.id.music_title);
        cutMusicView = findViewById(R.id.cut_music);
        musicChooseView = (MusicView) findViewById(R.id.music_choose);
        setupMusicView();

        findViewById(R.id.music_title).setOnClickListener(this);
        findViewById(R.id.cut_music).setOnClickListener(this);

        AnalyticsLogger.logEvent(getBaseContext(),
                "\u89c6\u9891\u5f55\u5236",
                "\u89c6\u9891\u5f55\u5236\u5b8c\u6210",
                "\u8fdb\u5165\u89c6\u9891\u9884\u89c8", 1L);

        // Playback begins on the original recording; onActivityResult may switch it to a remuxed
        // copy.
        currentVideoPath = videoPath;

        initMusicPlayer();

        // Music passed at launch counts only when its downloaded file is ready.
        if (hasValidMusic()) {
            hasMusic = true;
            bindMusic(musicInfo);
            updateCutMusicVisibility();
        } else {
            hasMusic = false;
            hideCutMusic();
        }

        showPreviewActions();
    }

    private void updateCutMusicVisibility() {
        if (hasValidMusic()) {
            cutMusicView.setVisibility(View.VISIBLE);
        } else {
            cutMusicView.setVisibility(View.GONE);
        }
    }
    private void hideCutMusic() {
        cutMusicView.setVisibility(View.GONE);
    }

    private boolean hasValidMusic() {
        // Requires non-null info, a non-empty download path and a file that FileUtils reports as
        // ready; any failure counts as no music.
        return musicInfo != null && !TextUtils.isEmpty(musicInfo.downloadPath)
                && FileUtils.isFileReady(musicInfo.downloadPath);
    }

    private void showPreviewActions() {
        faceMusicLayout.setVisibility(View.GONE);
        previewActionLayout.setVisibility(View.VISIBLE);
        musicTitleView.setVisibility(View.VISIBLE);
        updateCutMusicVisibility();
    }

    /**
     * Swaps the action bar for the trimming panel; onCompletion checks whether this panel is shown
     * before restarting music.
     */
    private void showMusicEditLayout() {
        faceMusicLayout.setVisibility(View.VISIBLE);
        previewActionLayout.setVisibility(View.GONE);
        musicTitleView.setVisibility(View.GONE);
        hideCutMusic();
    }

    private void showDisposing() {
        recordDisposingLayout.setVisibility(View.VISIBLE);
    }

    private void hideDisposing() {
        recordDisposingLayout.setVisibility(View.GONE);
    }

    private void initMusicPlayer() {
        musicPlayer = new AudioPlayerManager(this);
    }

    private void bindMusic(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
        musicTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        musicTitleView.setText(musicInfo.title);
        // Prepares the audio on an io thread and delivers the result or error on the main thread.
        musicPlayer.prepareMusic(musicInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(info -> onMusicPrepared(info), e -> onMusicPrepareError(e));
    }

    private void setupMusicView() {
        musicChooseView.setOnMusicListener(new MusicView.OnMusicListener() {
            @Override
            public void onRangeChanged() {
                // Clears the sync flag so the running loop ends before the music restarts.
                stopSyncThread();
                musicPlayer.restartPlay();
            }

            @Override
            public void onProgressChanged(long currentPositionInAudio) {
                musicPlayer.seekTo((int) currentPositionInAudio);
                // Seeks and loops from the chosen position, so the trimmed segment repeats while
                // the user edits.
                musicPlayer.setLooping(true, (int) currentPositionInAudio);
            }

            @Override
            public void onClose() {
                // Leaves the panel, stops looping music and restarts video playback with the
                // previous startCutPositionTime; onConfirm does the same but adopts the new
                // position.
                showPreviewActions();
                musicPlayer.stop();
                musicPlayer.setLooping(false, 0);
                startVideoPlayback();
            }

            @Override
            public void onConfirm(long positionInAudio) {
                showPreviewActions();
                musicPlayer.stop();
                musicPlayer.setLooping(false, 0);
                startCutPositionTime = (int) positionInAudio;
                startVideoPlayback();
            }
        });
    }

    private static void onMusicPrepared(AudioInfo audioInfo) {
    }

    private static void onMusicPrepareError(Throwable e) {
    }


    private void stopSyncThread() {
        // Only clears the flag; the loop notices at its next check, after up to one 100 ms sleep.
        syncing = false;
    }

    private void restartMusic() {
        // Reset first so the sync thread may act on the music again after this restart.
        musicStarted = false;
        musicPlayer.start();
        musicPlayer.getPlayer().seekTo(startCutPositionTime);
    }

    public void startSyncThread() {
        // Each call builds a new thread and replaces syncThread, so an older loop sees syncThread
        // != this and exits.
        syncThread = new Thread() {
            @Override
            public void run() {
                syncing = true;
                // Threshold position derived by the music player from the cut start and the video
                // file.
                int start = musicPlayer.getClampedPosition(startCutPositionTime, videoPath);
                int currentPositionInMain = musicPlayer.getPlayer().getCurrentPosition();
                while (syncing && syncThread == this) {
                    try {
                        // When the music position reaches the threshold, the music is paused once
                        // and the flag stops a repeat until restartMusic clears it.
                        if (currentPositionInMain >= start && !musicStarted) {
                            musicPlayer.pause();
                            musicStarted = true;
                        }
                        Thread.sleep(100);
                        // A missing player ends the loop.
                        if (musicPlayer.getPlayer() != null) {
                            currentPositionInMain = musicPlayer.getPlayer().getCurrentPosition();
                        } else {
                            syncing = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        syncThread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        startVideoPlayback();
    }

    private void startVideoPlayback() {
        // Releases any previous session before the path is set again.
        videoView.stopPlayback();
        if (hasValidMusic()) {
            // With music, the video starts first; only then is a one-shot prepared listener
            // installed on the music player and the audio reloaded. That listener plays from the
            // cut start, starts the sync thread and removes itself so later prepares do not start
            // another one.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                    musicPlayer.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            musicPlayer.playAt(startCutPositionTime);
                            startSyncThread();
                            musicPlayer.getPlayer().setOnPreparedListener(null);
                        }
                    });
                    musicPlayer.reloadAudio();
                }
            });
            videoView.setVideoPath(currentVideoPath);
        } else {
            videoView.setVideoPath(currentVideoPath);
            // Without music, start is requested at once; VideoView begins when preparation
            // completes.
            videoView.start();
        }
    }


    @Override
    public void onPause() {
        pausePlayers();
        super.onPause();
    }

    public void pausePlayers() {
        // Read before stopPlayback, which would reset the position.
        lastPlayPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        musicPlayer.pause();
    }

    public void stopPlayers() {
        videoView.stopPlayback();
        musicPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the sync loop before the music player is released.
        syncing = false;

        videoView = null;

        musicPlayer.release();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error handled, so VideoView shows no error dialog and the
        // completion callback is not called.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops the video; music restarts only when the trimming panel is hidden.
        videoView.start();
        if (!faceMusicLayout.isShown()) {
            restartMusic();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close:
                finish();
                break;

            case R.id.ok:
                onConfirmClicked();
                break;

            case R.id.music_title:
                // Opens the music chooser; the picked track comes back through onActivityResult.
                MusicChooseActivity.checkPermissionAndChoose(this, false);
                break;

            case R.id.cut_music:
                // Trimming needs prepared audio info; the panel gets the total duration and the
                // current play position.
                if (musicPlayer.getAudioInfo() != null) {
                    showMusicEditLayout();
                    musicChooseView.setTimeRange(musicPlayer.getAudioInfo().duration, musicPlayer.getPlayPosition());
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so both players stop at once instead of waiting for the activity
        // to be destroyed.
        pausePlayers();
    }

    private void onConfirmClicked() {
        musicPlayer.pause();
        // Without valid music the original videoPath, not the remuxed copy, is copied to the
        // output.
        if (!hasValidMusic()) {
            stopPlayers();
            processVideo();
        } else {
            combineMusicAndVideo();
        }
    }

    /**
     * Copies the recorded video to the output path.
     */
    private void processVideo() {
        showProgress();
        // The copy runs in doOnNext on an io thread; on success the same path is emitted to
        // onProcessSuccess.
        Observable.just(videoPath)
                .doOnNext(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        copyToOutput((String) o);
                    }

                    public void copyToOutput(String path) {
                        FileUtils.copyFile(path, outputVideoPath);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(s -> onProcessSuccess(s), e -> onProcessFailed(e));
    }

    private void onProcessSuccess(String outputPath) {
        hideProgress();
        // Result 911 with no data marks a plain video with no music attached.
        setResult(911);
        finish();
    }

    private void onProcessFailed(Throwable throwable) {
        hideProgress();
        Toast.makeText(getBaseContext(), R.string.face_dispose_fail, Toast.LENGTH_LONG).show();
    }

    private void combineMusicAndVideo() {
        showDisposing();
        // Combines using the original videoPath; the temp file is only for preview playback.
        musicPlayer.combineAudioFiles(videoPath, outputVideoPath)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(s -> onCombineSuccess(s), e -> onCombineFailed(e));
    }

    private void onCombineSuccess(String outputPath) {
        hideDisposing();
        stopPlayers();
        deleteTempAudio();
        Intent data = new Intent();
        // The caller receives the chosen music's id under "with_music".
        data.putExtra("with_music", musicInfo.musicid);
        setResult(911, data);
        finish();
    }

    private void onCombineFailed(Throwable throwable) {
        hideDisposing();
        Toast.makeText(getBaseContext(), R.string.face_media_combine_fail_tips, Toast.LENGTH_LONG).show();
    }

    private void deleteTempAudio() {
        // Nothing to delete when no music was ever added, because tempAudioPath stays unset; the
        // result of delete is ignored.
        if (!TextUtils.isEmpty(tempAudioPath)) {
            File file = new File(tempAudioPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wraps the base context so AUDIO_SERVICE comes from the application context; other
        // services still come from the activity's own context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                return AUDIO_SERVICE.equals(name) ? getApplicationContext().getSystemService(name) : super.getSystemService(name);
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Clears the video view's background once the first frame renders; only that event is
        // reported as handled.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {

                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                        return true;
                }
                return false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5001 is the result code this screen treats as a music pick, with the track under
        // "music_download".
        if (resultCode == 5001) {
            MusicInfo musicInfo = (MusicInfo) data.getParcelableExtra("music_download");
            if (musicInfo != null && FileUtils.isFileReady(musicInfo.downloadPath)) {
                // First music pick only: remux the video track into a temp file beside the current
                // video and play that, for example /x/v.mp4 to /x/temp_v.mp4; later picks reuse
                // it.
                if (!hasMusic) {
                    hasMusic = true;
                    File videoFile = new File(currentVideoPath);
                    String parent = videoFile.getParentFile().getPath();
                    String name = videoFile.getName();
                    name = "temp_" + name;
                    tempAudioPath = parent + File.separator + name;
                    VideoRemuxer.remuxVideoTrack(videoPath, tempAudioPath);
                    currentVideoPath = tempAudioPath;
                }
                bindMusic(musicInfo);
                updateCutMusicVisibility();
                // New music starts from its beginning, so the cut position is reset to 0.
                startCutPositionTime = 0;
                startVideoPlayback();
            }
        } else {
            // Any other result simply restarts playback, which onPause had stopped.
            startVideoPlayback();
        }
    }

    /**
     * Opens the preview screen through ARouter with request code 910; a positive start time is
     * shifted back 50 ms, so 1000 becomes 950, while 0 or a negative value is passed unchanged.
     */
    public static void launch(Activity from, String videoPath, MusicInfo musicInfo, int startCutPositionTime,
                              String outputPath) {
        // pass startCutPositionTime 50ms early.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/face/preview")
                .withString("video_path", videoPath)
                .withParcelable("musicInfo", musicInfo)
                .withInt("startCutPositionTime", startCutPositionTime > 0 ? startCutPositionTime - 50 : startCutPositionTime)
                .withString("outputVideoPath", outputPath)
                .navigation(from, 910);
    }

}
