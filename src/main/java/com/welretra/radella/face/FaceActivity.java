/*
 * Runs a full-screen camera screen with a face-processed GL preview, where the user can take a
 * photo, record a video with optional background music, or pick media from the gallery. The result
 * goes back to the caller through setResult. Camera frames flow from CameraRenderer through the
 * GlListener callbacks into FaceProcessor, and the prop and beauty panels push their choices into
 * that same processor. AudioPlayerManager holds the chosen track, which MusicView and the record
 * flow pause, seek and loop. The fields mediaType, cameraPath, recording and photoBitmap tie the
 * tabs, capture and result code together. initScreen's call order matters because later steps use
 * objects created by earlier ones.
 */
package com.welretra.radella.face;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.MusicInfo;
import com.sytavik.welretra.protocol.model.PropInfo;
import com.welretra.radella.WelretraPictureSelector.PictureSelectorLauncher;
import com.welretra.radella.face.audio.AudioInfo;
import com.welretra.radella.face.audio.AudioPlayerManager;
import com.welretra.radella.face.audio.widget.MusicView;
import com.welretra.radella.face.recorder.VideoRecorder;
import com.welretra.radella.face.render.CameraRenderer;
import com.welretra.radella.face.render.FaceProcessor;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.helper.FileUtils;
import com.welretra.radella.im.permission.PermissionHelper;
import com.welretra.radella.ui.music.MusicChooseActivity;
import com.silkroadpk.meelan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own click listener, as the renderer's GL frame listener and as the face processor's
 * listener, so the renderer and processor call back into this instance.
 */
public class FaceActivity extends LoginAwareActivity
        implements View.OnClickListener, CameraRenderer.GlListener, FaceProcessor.Listener {

    private final String logTag = FaceActivity.class.getName();
    private FaceProcessor faceProcessor;
    private CameraRenderer cameraRenderer;
    /**
     * Starts at 1 and is replaced with the device camera count in initViews; a count of 1 or less
     * hides the switch-camera button.
     */
    private int cameraCount = 1;
    private GLSurfaceView glSurfaceView;
    private ImageView shootButton;
    /**
     * Last captured photo: set by the renderer's photo callback, cleared on cancel and after
     * saving, and read by saveAndFinish on a worker thread.
     */
    private Bitmap photoBitmap;
    private View toolLayout;
    private PropManager propAdapter;
    private View propButton;
    private PropToolView propToolView;
    /**
     * True while the prop panel is open; hideProps checks it, so repeated hides do nothing.
     */
    private boolean propToolShown;
    private View pictureShowLayout;
    private ImageView pictureView;
    private TextView hintText;
    private Handler handler = new Handler();
    private FaceBeautifyToolView beautifyToolView;
    private View beautyButton;
    private boolean beautifyShown;
    private View changeCameraButton;
    private FacePropMV propViewModel;
    private View faceTrackLayout;
    private View faceToolLayout;
    private ProgressBar progressBar;
    /**
     * Current mode: 1 takes photos, any other value makes the shoot button record video, and
     * selectTab uses 0 to open the gallery instead.
     */
    private int mediaType = 1;
    /**
     * Set as soon as recording is requested, even while waiting for music to prepare; it drives
     * the shoot button toggle and tab visibility.
     */
    private boolean recording;
    private View closeButton;
    /**
     * Last duration reported by onRecordProgress; when a recording stops it is compared against
     * 3000 to choose between the analytics event, the too-short toast and the preview.
     */
    private long recordDuration;
    /**
     * Output file path for the current capture; it is replaced on each photo or video tab switch
     * and returned to the caller in the result intent.
     */
    private String cameraPath;
    /**
     * True from stopRecorder until onRecordStop's UI step hides the busy layout; onBackPressed
     * checks it first.
     */
    private boolean disposing;
    private View recordDisposingLayout;
    private View faceMusicLayout;
    private TextView musicTitle;
    private MusicView musicView;
    private View cutMusicButton;
    private View facePhotoLayout;
    private View tabLayout;
    private TextView tabPhoto;
    private TextView tabVideo;
    private View tabAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen and keep-screen-on flags are set before initScreen inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initScreen();
    }

    private void initScreen() {
        setContentView(R.layout.face_photo);
        // Order matters: initViews creates cameraRenderer and the views, initRecorder creates
        // musicPlayer and calls cameraRenderer.init, and handleIntent then uses both through
        // setMediaSource and loadMusic. initViewModel runs last so the prop observers find
        // faceProcessor and propToolView ready.
        initViews();
        initRecorder();
        handleIntent();
        initToolListeners();
        initViewModel();
    }

    private void initRecorder() {
        // musicPlayer must exist before handleIntent, because setMediaSource asks it for a temp
        // path in video mode.
        musicPlayer = new AudioPlayerManager(this);
        // The processor starts with no prop; props are applied later from the prop panel or the
        // view model.
        faceProcessor = new FaceProcessor.Builder(this)
                .setFaceCount(4)
                .setMode(1)
                .setMirror(false)
                .setDebug(false)
                .setProp(null)
                .setListener(this)
                .build();

        cameraRenderer.init();
        // The preview update is posted with runOnUiThread so the view changes run on the UI thread
        // whichever thread delivers the bitmap. A null bitmap is dropped and the camera view stays
        // as it is.
        cameraRenderer.setPhotoCallback(new CameraRenderer.PhotoCallback() {
            @Override
            public void onPhotoCaptured(final Bitmap bitmap) {
                photoBitmap = bitmap;
                if (photoBitmap == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPicture(photoBitmap);
                    }
                });
            }
        });
    }

    private void handleIntent() {
        // Without a MEDIA_TYPE_NAME extra this defaults to photo mode (1); the cameraPath extra
        // may be null.
        setMediaSource(getIntent().getIntExtra("MEDIA_TYPE_NAME", 1),
                getIntent().getStringExtra("cameraPath"));
        // selectTab swaps in a freshly created file path for the photo and video tabs, so the
        // intent's path survives only when the mode is the gallery (0). onNewIntent reruns all of
        // this.
        selectTab(mediaType);
        // Music passed in by startWithMusic is loaded right away.
        MusicInfo musicInfo = getIntent().getParcelableExtra("music_download");
        if (musicInfo != null) {
            loadMusic(musicInfo);
        }
    }

    /**
     * Request code for the music chooser and the result code that signals a new track;
     * onActivityResult matches both.
     */
    private static final int REQUEST_MUSIC = 5000;
    private static final int RESULT_NEW_MUSIC = 5001;
    private AudioPlayerManager musicPlayer;

    /**
     * Shows the title as a marquee, reveals the cut button and switches the renderer to music mode
     * before preparation finishes. Preparation runs on the io scheduler, its result arrives on the
     * main thread, and the subscription ends when the activity is destroyed.
     */
    private void loadMusic(MusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        musicTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        musicTitle.setText(musicInfo.title);
        cutMusicButton.setVisibility(View.VISIBLE);
        cameraRenderer.setMusicMode(true);
        musicPlayer.prepareMusic(musicInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindUntilDestroy())
                .subscribe(o -> useMusic(musicInfo, o), FaceActivity::onMusicError);
    }

    /**
     * Once preparation succeeds, loads the track's downloaded file into the player; the prepared
     * AudioInfo is not read here.
     */
    private void useMusic(MusicInfo musicInfo, AudioInfo o) {
        musicPlayer.loadAudio(musicInfo.downloadPath);
    }

    private static void onMusicError(Throwable throwable) {
    }

    /**
     * Stores the mode and output path. In video mode (2) the renderer's video source becomes a
     * temp path that musicPlayer derives from the output path; other modes leave the renderer's
     * source unchanged.
     */
    private void setMediaSource(int mediaType, String path) {
        this.mediaType = mediaType;
        cameraPath = path;
        if (mediaType == 2) {
            String audioPath = musicPlayer.getTempPath(path);
            cameraRenderer.setVideoSource(audioPath);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Face processing is initialised when the GL surface is created and released again in
        // onRendererPaused.
        faceProcessor.initFace();
    }

    @Override
    public int processFrame(byte[] data, int width, int height, int textureID) {
        // Hands the processor's result for this frame straight back to the renderer.
        return faceProcessor.process(data, width, height, textureID);
    }

    @Override
    public void onRendererPaused() {
        // Releases what onSurfaceCreated initialised; the next surface creation initialises it
        // again.
        faceProcessor.releaseFace();
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // The preview size reaches the processor from the renderer through this callback, not
        // through onSurfaceChanged.
        faceProcessor.setPreviewSize(width, height);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The renderer follows the activity lifecycle; music is paused in onPause but not
        // restarted here.
        cameraRenderer.resume();
        musicView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraRenderer.pause();
        musicPlayer.pause();
        musicView.reset();
    }

    @Override
    protected void onDestroy() {
        // Releases the renderer, player and music view, then clears the player's temp files before
        // the superclass teardown.
        cameraRenderer.release();
        musicPlayer.release();
        musicView.clear();
        AudioPlayerManager.clearTempFiles(this);
        super.onDestroy();
    }

    private void initViewModel() {
        // Scoped to this activity, so the same view model instance survives configuration changes.
        propViewModel = ViewModelProviders.of(this).get(FacePropMV.class);
        observeProps();
        observeCurrentProp();
    }

    private void initViews() {
        glSurfaceView = findViewById(R.id.glsv);
        glSurfaceView.setOnClickListener(this);
        // The GL ES 2 context version must be set before setRenderer. With RENDERMODE_WHEN_DIRTY,
        // frames are drawn only when a render is requested.
        glSurfaceView.setEGLContextClientVersion(2);
        cameraCount = Camera.getNumberOfCameras();
        // The renderer gets this activity both as context and as GlListener, which routes its
        // frames to processFrame.
        cameraRenderer = new CameraRenderer(cameraCount, this, glSurfaceView, this);
        glSurfaceView.setRenderer(cameraRenderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        toolLayout = findViewById(R.id.tool_layout);
        pictureShowLayout = findViewById(R.id.picture_show_layout);
        pictureView = findViewById(R.id.picture);
        hintText = findViewById(R.id.hint_text);
        faceTrackLayout = findViewById(R.id.face_track_layout);
        faceToolLayout = findViewById(R.id.face_tool_layout);
        progressBar = findViewById(com.sytavik.accountkit.R.id.progress_bar);
        // FaceConfig.sampleRate is both the bar's maximum and the duration at which
        // onRecordProgress stops recording, so the bar is full exactly at the limit.
        progressBar.setMax(FaceConfig.sampleRate);

        closeButton = findViewById(R.id.face_close);
        closeButton.setOnClickListener(this);

        changeCameraButton = findViewById(R.id.change_camera);
        changeCameraButton.setOnClickListener(this);
        if (cameraCount <= 1) {
            changeCameraButton.setVisibility(View.GONE);
        }

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        beautyButton = findViewById(R.id.beauty);
        beautyButton.setOnClickListener(this);

        shootButton = findViewById(R.id.iv_photo);
        shootButton.setOnClickListener(this);

        propButton = findViewById(R.id.prop);
        propButton.setOnClickListener(this);
        propToolView = findViewById(R.id.prop_tool_content);
        propAdapter = new PropManager();
        propToolView.setPropManager(propAdapter);

        beautifyToolView = findViewById(R.id.beauty_tool_content);

        recordDisposingLayout = findViewById(R.id.recode_disposing_layout);
        facePhotoLayout = findViewById(R.id.face_photo_layout);
        faceMusicLayout = findViewById(R.id.face_music_layout);

        musicTitle = findViewById(R.id.music_title);
        musicTitle.setOnClickListener(this);
        musicView = findViewById(R.id.music_choose);
        // These callbacks drive the trimming panel that cutMusic opens.
        musicView.setOnMusicListener(new MusicView.OnMusicListener() {
            @Override
            public void onRangeChanged() {
                musicPlayer.restartPlay();
            }

            @Override
            public void onProgressChanged(long position) {
                // Seeks to the dragged position and loops playback from there while the panel is
                // open.
                musicPlayer.seekTo((int) position);
                musicPlayer.setLooping(true, (int) position);
            }

            @Override
            public void onClose() {
                updateTabVisibility();
                faceMusicLayout.setVisibility(View.GONE);
                facePhotoLayout.setVisibility(View.VISIBLE);
                musicPlayer.stop();
                musicPlayer.setLooping(false, 0);
            }

            @Override
            public void onConfirm(long position) {
                updateTabVisibility();
                faceMusicLayout.setVisibility(View.GONE);
                facePhotoLayout.setVisibility(View.VISIBLE);
                musicPlayer.stop();
                // The confirmed position becomes the play position passed to the preview launch
                // and used as the start of the next cutMusic range.
                musicPlayer.setPlayPosition((int) position);
                musicPlayer.setLooping(false, 0);
            }
        });
        cutMusicButton = findViewById(R.id.cut_music);
        cutMusicButton.setOnClickListener(this);

        tabLayout = findViewById(R.id.tab_layout);
        tabPhoto = findViewById(R.id.tab_photo);
        // The tabs map to modes through selectTab: photo 1, video 2, gallery 0.
        tabPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        tabVideo = findViewById(R.id.tab_video);
        tabVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        tabAlbum = findViewById(R.id.tab_album);
        tabAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
    }

    private void updateToolsForMediaType() {
        beautifyToolView.setMode(mediaType, 0.7F);
        // Photo mode hides the music title and cut button. Video mode shows the title and shows
        // the cut button only when a track is loaded.
        if (mediaType == 1) {
            musicTitle.setVisibility(View.GONE);
            hideCutMusic();
        } else {
            musicTitle.setVisibility(View.VISIBLE);
            updateCutMusicVisibility();
        }
    }

    private void initToolListeners() {
        propToolView.setOnPropSelectedListener(new PropToolView.OnPropSelectedListener() {
            @Override
            public void onPropSelected(PropInfo propInfo) {
                // Props the view model reports as handled are ignored. Others are downloaded first
                // when needed; otherwise they are applied at once and their hint text is shown.
                if (!propViewModel.isHandled(propInfo)) {
                    if (FacePropLoader.needsDownload(getBaseContext(), propInfo)) {
                        propViewModel.downloadProp(getBaseContext(), propInfo);
                    } else {
                        faceProcessor.setProp(propInfo);
                        showHint(propInfo.propact);
                    }
                }
            }
        });

        // Each beauty control forwards its value straight to the processor; ruddy arrives as an
        // int and is widened to float.
        beautifyToolView.setOnFilterActionListener(new FaceBeautifyToolView.OnFilterActionListener() {
            @Override
            public void onSmoothChanged(float value) {
                faceProcessor.setSmoothness(value);
            }

            @Override
            public void onFilterChanged(String filename) {
                faceProcessor.setFilter(filename);
            }

            @Override
            public void onWhitenChanged(float value) {
                faceProcessor.setWhiten(value);
            }

            @Override
            public void onRuddyChanged(int value) {
                faceProcessor.setRuddy((float) value);
            }

            @Override
            public void onBrightnessChanged(float value) {
                faceProcessor.setBrightness(value);
            }

            @Override
            public void onContrastChanged(float value) {
                faceProcessor.setContrast(value);
            }

            @Override
            public void onSharpenChanged(float value) {
                faceProcessor.setSharpen(value);
            }

            @Override
            public void onStyleChanged(int type) {
                faceProcessor.setStyle(type);
            }

            @Override
            public void onEffectChanged(int type) {
                faceProcessor.setEffect(type);
            }

            @Override
            public void onIntensityChanged(float value) {
                faceProcessor.setIntensity(value);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prop:
                toggleProps();
                break;
            case R.id.ok:
                saveAndFinish();
                break;
            case R.id.cancel:
                // Discarding clears photoBitmap, so a later OK has nothing to save.
                cancelPreview();
                photoBitmap = null;
                break;
            case R.id.glsv:
                onGlSurfaceClick();
                break;
            case R.id.beauty:
                showBeautify();
                break;
            case R.id.iv_photo:
                onShootClick();
                break;
            case R.id.change_camera:
                switchCamera();
                break;
            case R.id.face_close:
                finish();
                break;
            case R.id.music_title:
                selectMusic();
                break;
            case R.id.cut_music:
                cutMusic();
                break;
            default:
                break;
        }
    }

    private void cutMusic() {
        // The duration comes from the prepared audio info; without it the trimming panel does not
        // open.
        if (musicPlayer.getAudioInfo() == null) {
            return;
        }
        hideTabs();
        faceMusicLayout.setVisibility(View.VISIBLE);
        facePhotoLayout.setVisibility(View.GONE);
        // The panel's range spans the whole track and starts from the current play position.
        musicView.setTimeRange(musicPlayer.getAudioInfo().duration, musicPlayer.getPlayPosition());
    }

    private void selectMusic() {
        MusicChooseActivity.checkPermissionAndChoose(this, false);
    }

    private void onShootClick() {
        // Photo mode captures a still through the renderer's photo callback; any other mode
        // toggles recording.
        if (mediaType == 1) {
            cameraRenderer.takePhoto();
        } else {
            if (!recording) {
                startVideoRecord();
            } else {
                stopVideoRecord();
            }
        }
    }

    private void startVideoRecord() {
        shootButton.setImageResource(R.mipmap.face_recode_video);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        // Music is paused first. When a track is selected, the player is reloaded and
        // startRecorder runs only from its onPrepared callback; with no track, recording starts at
        // once.
        musicPlayer.pause();
        hideVideoControls();
        if (musicPlayer.getMusicInfo() != null) {
            musicPlayer.getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startRecorder();
                }
            });
            musicPlayer.reloadAudio();
        } else {
            startRecorder();
        }
        // Marked as recording immediately, before the prepared callback fires, so a second tap
        // goes to stopVideoRecord.
        recording = true;
        hideTabs();
    }

    private void stopVideoRecord() {
        musicPlayer.pause();
        shootButton.setImageResource(R.mipmap.face_take_camera);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        recording = false;
        // Only a duration above 3000 logs the completion event: for example 4500 logs and 3000
        // does not.
        if (recordDuration > 3000) {
            AnalyticsLogger.logEvent(getBaseContext(), "视频录制", "视频录制完成", "停止录制视频", 1);
        }
        // stopRecorder shows the busy layout, which stays until onRecordStop's UI step hides it.
        stopRecorder();
        showVideoControls();
        // The tabs come back here only because recording is now false.
        updateTabVisibility();
    }

    private void showVideoControls() {
        // Restores the music title and gallery tab unconditionally, and the cut button only when a
        // track is loaded.
        musicTitle.setVisibility(View.VISIBLE);
        tabAlbum.setVisibility(View.VISIBLE);
        updateCutMusicVisibility();
    }

    private void hideVideoControls() {
        // While recording, the gallery tab, music title and cut button are hidden;
        // showVideoControls restores them.
        tabAlbum.setVisibility(View.GONE);
        musicTitle.setVisibility(View.GONE);
        hideCutMusic();
    }

    private void updateCutMusicVisibility() {
        // The cut button is offered only when the player exists and holds a track.
        if (musicPlayer == null || musicPlayer.getMusicInfo() == null) {
            cutMusicButton.setVisibility(View.GONE);
        } else {
            cutMusicButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideCutMusic() {
        cutMusicButton.setVisibility(View.GONE);
    }

    private void showBeautify() {
        // Opening beauty also closes the prop panel, so at most one panel is open at a time.
        toolLayout.setVisibility(View.GONE);
        propToolView.setVisibility(View.GONE);
        beautifyToolView.setVisibility(View.VISIBLE);
        beautifyShown = true;
        propToolShown = false;
        hideTabs();
    }

    private void hideBeautify() {
        // Does nothing when already closed, so onGlSurfaceClick and onBackPressed can call it
        // unconditionally.
        if (!beautifyShown) {
            return;
        }
        toolLayout.setVisibility(View.VISIBLE);
        beautifyToolView.setVisibility(View.GONE);
        beautifyShown = false;
        updateTabVisibility();
    }

    private void onGlSurfaceClick() {
        // Tapping the preview closes whichever panel is open.
        hideBeautify();
        hideProps();
    }

    private void showProps() {
        propToolShown = true;
        propToolView.setVisibility(View.VISIBLE);
        hideTabs();
    }

    private void hideProps() {
        if (!propToolShown) {
            return;
        }
        propToolShown = false;
        propToolView.setVisibility(View.GONE);
        updateTabVisibility();
    }

    private void toggleProps() {
        if (propToolShown) {
            hideProps();
        } else {
            showProps();
        }
    }

    private void showPicture(Bitmap bitmap) {
        // Hides the live camera UI and shows the still in its place; cancelPreview reverses each
        // of these changes.
        glSurfaceView.setVisibility(View.GONE);
        changeCameraButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        faceTrackLayout.setVisibility(View.GONE);
        faceToolLayout.setVisibility(View.GONE);
        pictureShowLayout.setVisibility(View.VISIBLE);
        pictureView.setImageBitmap(bitmap);
        hideTabs();
    }

    private void cancelPreview() {
        glSurfaceView.setVisibility(View.VISIBLE);
        changeCameraButton.setVisibility(View.VISIBLE);
        // Re-applies the camera count rule, because showPicture hid the button regardless of
        // count.
        if (cameraCount <= 1) {
            changeCameraButton.setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.VISIBLE);
        faceTrackLayout.setVisibility(View.VISIBLE);
        faceToolLayout.setVisibility(View.VISIBLE);
        pictureShowLayout.setVisibility(View.GONE);
        updateTabVisibility();
    }

    private void showDisposing() {
        disposing = true;
        recordDisposingLayout.setVisibility(View.VISIBLE);
    }

    private void hideDisposing() {
        disposing = false;
        recordDisposingLayout.setVisibility(View.GONE);
    }

    protected void switchCamera() {
        cameraRenderer.switchCamera();
    }

    protected void startRecorder() {
        musicPlayer.play();
        // The prepared listener is cleared after use, so a later reload of the same player does
        // not start another recording.
        musicPlayer.getPlayer().setOnPreparedListener(null);
        // Recorder callbacks do their view work through runOnUiThread.
        cameraRenderer.startRecord(new VideoRecorder.Listener() {

            @Override
            public void onRecordStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideVideoControls();
                        Log.i(logTag, "start face record success");
                    }
                });
            }

            @Override
            public void onRecordStop(final File file) {

                // Music is paused right inside the callback, before the UI step runs.
                musicPlayer.pause();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(logTag, "stop encoder success");
                        showVideoControls();
                        hideDisposing();
                        // A short recording or a missing file shows a toast. For example,
                        // recordDuration 2500 shows the toast, while 4000 with a file opens
                        // VideoPreViewActivity with the file, track, play position and cameraPath.
                        if (recordDuration <= 3000 || file == null) {
                            Toast.makeText(getBaseContext(), R.string.post_camera_recodevideo_mintime_tisp, Toast.LENGTH_LONG).show();
                        } else {
                            AnalyticsLogger.logEvent(getBaseContext(), "视频录制", "视频录制完成", "录制成功", 1);
                            VideoPreViewActivity.launch(FaceActivity.this,
                                    file.getPath(), musicPlayer.getMusicInfo(), musicPlayer.getPlayPosition(),
                                    cameraPath);
                        }
                    }
                });
            }

            @Override
            public void onRecordProgress(final long duration) {
                // Below FaceConfig.sampleRate, the bar tracks the duration while recording; at or
                // above it, stopVideoRecord is posted to the UI thread.
                recordDuration = duration;
                if (duration < FaceConfig.sampleRate) {
                    if (isRecording()) {
                        progressBar.setProgress((int) duration);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopVideoRecord();
                        }
                    });
                }
            }
        });
    }

    private boolean isRecording() {
        return recording;
    }

    protected void stopRecorder() {
        cameraRenderer.stopRecord();
        showDisposing();
    }

    private void saveAndFinish() {
        // Compression and the file write run on a new thread. With no captured photo nothing
        // happens and the activity stays open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (photoBitmap != null) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Compresses to JPEG at quality 100 in memory, then saveBytes writes it in one
                    // call.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    byte[] buffer = output.toByteArray();
                    boolean saved = saveBytes(buffer);
                    photoBitmap = null;
                    // This only sets the result; finish() on the next line closes the activity.
                    // A failed write sets none, so the caller gets no path to a missing file.
                    if (saved) {
                        setPhotoResultAndFinish();
                    }
                    finish();
                }
            }
        }).start();
    }

    private boolean saveBytes(byte[] buffer) {
        // Any existing file at cameraPath is deleted and rewritten. Write errors are printed and
        // return false.
        File outputFile = FileUtils.ensureParentDir(this, cameraPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            try {
                out.write(buffer);
                out.flush();
                out.close();
                // True only when write, flush and close all finished without an IOException.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void observeProps() {
        // Null or empty lists are ignored, so the panel keeps its previous props.
        propViewModel.getProps().observe(this, new Observer<List<PropInfo>>() {
            @Override
            public void onChanged(@Nullable List<PropInfo> propInfos) {
                if (propInfos != null && !propInfos.isEmpty()) {
                    propAdapter.loadProps(propInfos);
                }
            }
        });
    }

    private void observeCurrentProp() {
        propViewModel.getCurrentProp().observe(this, new Observer<PropInfo>() {
            @Override
            public void onChanged(@Nullable PropInfo propInfo) {
                // Selects the prop in the panel and applies it to the processor unless the view
                // model reports it as handled.
                if (propInfo != null) {
                    propToolView.selectProp(propInfo);
                    if (!propViewModel.isHandled(propInfo)) {
                        faceProcessor.setProp(propInfo);
                    }
                }
            }
        });
    }

    /**
     * Clears and hides the hint; it is posted on hintText, so it runs on the UI thread.
     */
    Runnable hideHintRunnable = new Runnable() {
        @Override
        public void run() {
            hintText.setText("");
            hintText.setVisibility(View.GONE);
        }
    };

    public void showHint(String hintText) {
        if (this.hintText != null) {
            // Cancelling any pending hide first makes each call restart the 5000 ms timer: calls
            // at 0 and 3000 ms hide the hint at 8000 ms. An empty hint is hidden at once.
            this.hintText.removeCallbacks(hideHintRunnable);
            this.hintText.setText(hintText);
            if (TextUtils.isEmpty(hintText)) {
                this.hintText.setVisibility(View.GONE);
            } else {
                this.hintText.setVisibility(View.VISIBLE);
            }
        }
        this.hintText.postDelayed(hideHintRunnable, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 188 is the gallery opened by openPictureSelector: OK forwards the selection and
        // finishes, and a result of 0 switches to the video tab. Request 910 finishes only with
        // result 911.
        switch (requestCode) {
            case 910:
                if (resultCode == 911) {
                    setRecordResult(data);
                    finish();
                }
                break;
            case 188:
                if (resultCode == RESULT_OK) {
                    setSelectResult(data);
                    finish();
                } else if (resultCode == 0) {
                    switchToVideoTab();
                }
                break;
            case REQUEST_MUSIC:
                // A new track is loaded only when its downloaded file is ready.
                if (resultCode == RESULT_NEW_MUSIC) {
                    MusicInfo musicInfo = data.getParcelableExtra("music_download");
                    if (musicInfo != null) {
                        if (FileUtils.isFileReady(musicInfo.downloadPath)) {
                            updateCutMusicVisibility();
                            loadMusic(musicInfo);
                        }
                    }
                }
                break;
        }
    }

    private void setRecordResult(Intent data) {
        Intent intent = new Intent();
        intent.putExtra("mimeType", mediaType);
        intent.putExtra("cameraPath", cameraPath);
        intent.putExtra("is_camera", true);
        // with_music is copied only in video mode with result data, and defaults to 0 when the
        // extra is absent.
        if (mediaType == 2 && data != null) {
            intent.putExtra("with_music", data.getLongExtra("with_music", 0L));
        }
        intent.putExtra("ISFromFaceActivity", true);
        setResult(RESULT_OK, intent);
    }

    private void setSelectResult(Intent data) {
        // Forwards the selector's own intent, with is_camera false to set gallery picks apart from
        // captures.
        data.putExtra("ISFromFaceActivity", true);
        data.putExtra("is_camera", false);
        setResult(RESULT_OK, data);
    }

    /**
     * Same extras as setRecordResult, without with_music.
     */
    private void setPhotoResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("mimeType", mediaType);
        intent.putExtra("cameraPath", cameraPath);
        intent.putExtra("is_camera", true);
        intent.putExtra("ISFromFaceActivity", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: the busy layout first, then any open panel, and only then
        // the activity.
        if (disposing) {
            hideDisposing();
        } else if (beautifyShown || propToolShown) {
            hideBeautify();
            hideProps();
        } else {
            super.onBackPressed();
        }
    }

    private void selectTab(int mediaType) {
        this.mediaType = mediaType;
        // The mode is stored before the switch. Unknown values fall back to selectTab(2), which
        // overwrites it with 2. The gallery mode (0) keeps the current cameraPath and only opens
        // the selector.
        switch (mediaType) {
            case 1:
                switchToPhotoTab();
                break;
            case 2:
                switchToVideoTab();
                break;
            case 0:
                selectPhotoAlbum();
                break;
            default:
                selectTab(2);
                break;
        }

    }

    private void updateTabVisibility() {
        // Tabs stay hidden while recording; panel closes, cancel and stop call this to restore
        // them.
        if (isRecording()) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideTabs() {
        tabLayout.setVisibility(View.GONE);
    }

    private void switchToVideoTab() {
        // Creates a new .MP4 output file and switches to video mode. It then centres and enlarges
        // the video label and moves the photo label to the start.
        String cameraPath = newVideoPath(this);
        setMediaSource(2, cameraPath);
        updateToolsForMediaType();

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tabVideo.setLayoutParams(videoParams);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        photoParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        tabPhoto.setLayoutParams(photoParams);
        tabVideo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tabPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tabVideo.setTextColor(getResources().getColor(R.color.white));
        tabPhoto.setTextColor(getResources().getColor(R.color.color_e4e3e2));
    }

    private void switchToPhotoTab() {
        // Passes the stored mediaType, which selectTab has already set to 1.
        String cameraPath = newPhotoPath(this);
        setMediaSource(mediaType, cameraPath);
        updateToolsForMediaType();

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        tabVideo.setLayoutParams(videoParams);
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tabPhoto.setLayoutParams(photoParams);
        tabVideo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tabPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tabVideo.setTextColor(getResources().getColor(R.color.color_e4e3e2));
        tabPhoto.setTextColor(getResources().getColor(R.color.white));
    }

    private void selectPhotoAlbum() {
        openPictureSelector(mediaType);
    }

    private static String newPhotoPath(Context context) {
        // Each call creates a new camera file under FaceConfig.outputPath with the given extension
        // and returns its absolute path.
        File file = com.luck.picture.lib.tools.PictureFileUtils.createCameraFile(context, 1, FaceConfig.outputPath, ".JPEG");
        return file.getAbsolutePath();
    }

    private static String newVideoPath(Context context) {
        File file = com.luck.picture.lib.tools.PictureFileUtils.createCameraFile(context, 2, FaceConfig.outputPath, ".MP4");
        return file.getAbsolutePath();
    }

    private void openPictureSelector(int mode) {
        int overrideWidth = DisplayUtils.calcSpanCount(this, 3, 8);
        // Configures the gallery for 1 to 9 items in 3 columns with gif support and no in-gallery
        // camera; the launcher then opens it with request code 188, which onActivityResult
        // handles.
        com.luck.picture.lib.PictureSelector.create(this).openGallery(mode).theme(R.style.picture_white_style).maxSelectNum(9).minSelectNum(1).previewImage(false)
                .previewVideo(false).imageSpanCount(3).selectionMode(2).enablePreviewAudio(true).isCamera(false).previewEggs(true).setOutputCameraPath(FaceConfig.outputPath).isZoomAnim(true)
                .glideOverride(overrideWidth, overrideWidth).isGif(true).isCamera(false).minimumCompressSize(100).videoMinSecond(3);
        PictureSelectorLauncher.launchImageSelector(this, 188);
    }

    public static void startForPhoto(final FragmentActivity activity, final int requestCode, final String cameraPath) {
        // The activity starts only if the permissions are granted; a denial starts nothing, and
        // errors go to onCameraError.
        PermissionHelper.request(activity, PermissionHelper.requiredPermissions())
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(activity, FaceActivity.class);
                        intent.putExtra("MEDIA_TYPE_NAME", 1);
                        intent.putExtra("cameraPath", cameraPath);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }, FaceActivity::onCameraError);
    }

    public static void startForVideo(final FragmentActivity activity, final int requestCode, final String cameraPath) {
        // Same as startForPhoto, but in video mode and with its own error handler.
        PermissionHelper.request(activity, PermissionHelper.requiredPermissions())
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent(activity, FaceActivity.class);
                        intent.putExtra("MEDIA_TYPE_NAME", 2);
                        intent.putExtra("cameraPath", cameraPath);
                        activity.startActivityForResult(intent, requestCode);
                    }
                }, FaceActivity::onVideoPermissionError);
    }

    public static void startWithMusic(Fragment fragment, int requestCode, MusicInfo musicInfo) {
        // Skips the permission request and creates a fresh video path itself; handleIntent loads
        // the track.
        Intent intent = new Intent(fragment.getActivity(), FaceActivity.class);
        intent.putExtra("MEDIA_TYPE_NAME", 2);
        intent.putExtra("cameraPath", newVideoPath(fragment.getActivity()));
        intent.putExtra("music_download", musicInfo);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Activity variant of the fragment overload, with the same extras.
     */
    public static void startWithMusic(Activity activity, int requestCode, MusicInfo musicInfo) {
        Intent intent = new Intent(activity, FaceActivity.class);
        intent.putExtra("MEDIA_TYPE_NAME", 2);
        intent.putExtra("cameraPath", newVideoPath(activity));
        intent.putExtra("music_download", musicInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void onVideoPermissionError(Throwable throwable) {
    }

    private static void onCameraError(final Throwable throwable) {
    }

    private static void onMusicErrorPlaceholderUnused() {
    }

    /**
     * Nothing is done on resize; the preview size reaches the processor through setPreviewSize.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }
}
