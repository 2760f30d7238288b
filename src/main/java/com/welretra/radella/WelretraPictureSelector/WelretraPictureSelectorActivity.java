/*
 * Customizes the library picture selector by swapping in an app layout and theme, setting the
 * locale, restricting video choices, sending camera capture through FaceActivity and adding a
 * with_music value to the result. Camera and video buttons post messages to messageHandler, which
 * creates the capture file and starts FaceActivity with request code 909. FaceActivity's answer
 * returns through onActivityResult, which copies its extras into config, cameraPath and withMusic.
 * onResult then returns the chosen media with withMusic attached. The activity is subscribed to
 * RxBus from onStart until onDestroy.
 */
package com.welretra.radella.WelretraPictureSelector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.sytavik.welretra.util.ArabicUtils;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.face.FaceActivity;
import com.silkroadpk.meelan.R;

import java.io.File;
import java.util.List;

public class WelretraPictureSelectorActivity extends PictureSelectorActivity {

    /**
     * Size cap in megabytes for a picked video, which is 100 unless the MaxVideoSize extra sets
     * it.
     */
    private int maxVideoSizeMb = 100;
    private int gridColumns = 3;
    private int gridSpacing = 8;
    private int gridItemSize = 160;
    /**
     * Request code whose cancel is ignored in onActivityResult unless config.camera is set.
     */
    private int resultRequestCode = 609;
    private int cropRequestCode = 69;
    /**
     * Read from a FaceActivity result, or 0 for any other result, and sent back as the with_music
     * extra in onResult.
     */
    private long withMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gridItemSize = DisplayUtils.calcSpanCount(this, gridColumns, gridSpacing);
        super.onCreate(savedInstanceState);
        Intent intentPrev = getIntent();
        if (intentPrev.hasExtra("MaxVideoSize")) {
            maxVideoSizeMb = intentPrev.getIntExtra("MaxVideoSize", 100);
        }

        View right = findViewById(R.id.picture_right);
        // The layout may lack picture_right, so the view is hidden only when it is found.
        if (right != null) {
            right.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // There are only two locales: Arabic when ArabicUtils says so, and English otherwise.
        String locale = ArabicUtils.isArabic(newBase) ? "ar" : "en";
        super.attachBaseContext(LocaleManager.wrapContext(locale, newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unregistering first keeps a repeated onStart from registering this activity twice.
        RxBus.getDefault().unregister(this);
        RxBus.getDefault().register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The library's selector layout is replaced by the app layout, and the white theme is set
        // before that layout inflates. Other layouts pass through unchanged.
        if (layoutResID == R.layout.picture_selector) {
            layoutResID = R.layout.layout_welretra_picture_selector;
            setTheme(R.style.picture_white_style);
        }

        super.setContentView(layoutResID);
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public boolean isVideoMime(String mimeType) {
        // This prefix test is case-sensitive.
        return mimeType.startsWith("video/");
    }

    public boolean isSupportedVideo(String videoMimeType) {
        // The type is lowercased first, so VIDEO/MP4 also passes, and only mp4 and quicktime are
        // accepted.
        String mimeType = videoMimeType.toLowerCase();
        return mimeType.equals("video/mp4") || mimeType.equals("video/quicktime");
    }

    @Override
    public void onChange(List<com.luck.picture.lib.entity.LocalMedia> selectMedia) {
        // Only the first item's type decides. An unsupported video type clears the selection.
        // Several items headed by a video keep only the first and return without
        // changeImageNumber. A video over the cap clears the selection and then falls through.
        if (selectMedia != null && selectMedia.size() > 0) {
            com.luck.picture.lib.entity.LocalMedia media = selectMedia.get(0);
            String mimeType = media.getPictureType();
            if (mimeType != null && isVideoMime(mimeType)) {
                if (!isSupportedVideo(mimeType)) {
                    Toast.makeText(this, getResources().getString(R.string.post_video_type_not_support), Toast.LENGTH_LONG).show();
                    selectMedia.clear();
                    super.changeImageNumber(selectMedia);
                    return;
                } else if (selectMedia.size() > 1) {
                    Toast.makeText(this, R.string.post_video_max_select_tips, Toast.LENGTH_LONG).show();
                    com.luck.picture.lib.entity.LocalMedia firstMedia = selectMedia.get(0);
                    selectMedia.clear();
                    selectMedia.add(firstMedia);
                    return;
                } else if (new File(media.getPath()).length() > maxVideoSizeMb * 1024 * 1024) {
                    Toast.makeText(this, getResources().getString(R.string.post_video_too_large, maxVideoSizeMb), Toast.LENGTH_LONG).show();
                    selectMedia.clear();
                }
            }
        }
        super.changeImageNumber(selectMedia);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(com.luck.picture.lib.entity.EventEntity media) {
        super.eventBus(media);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a FaceActivity result with neither mimeType nor cameraPath, the data becomes this
        // activity's result and closeActivity() runs.
        if (data != null && data.getBooleanExtra("ISFromFaceActivity", false)) {
            // -1 marks a missing mimeType, and only values of 0 or more replace config.mimeType.
            int mimeType = data.getIntExtra("mimeType", -1);
            if (mimeType >= 0) {
                config.mimeType = mimeType;
            }
            // A missing is_camera extra sets config.camera to false.
            config.camera = data.getBooleanExtra("is_camera", false);
            String cameraPath = data.getStringExtra("cameraPath");
            if (!TextUtils.isEmpty(cameraPath)) {
                this.cameraPath = cameraPath;
            }
            withMusic = data.getLongExtra("with_music", 0);
            if (mimeType == -1 && TextUtils.isEmpty(cameraPath)) {
                setResult(RESULT_OK, data);
                closeActivity();
                return;
            }
        } else {
            withMusic = 0;
        }
        // A cancel that carries data is swallowed. For resultRequestCode it is also ignored unless
        // config.camera is set.
        if (resultCode == RESULT_CANCELED) {
            if (data != null) {
                return;
            }
            if (requestCode == resultRequestCode && !config.camera) {
                return;
            }
            // Only a cancel with no data, outside the ignored case, closes the activity, and
            // super.onActivityResult still runs afterwards.
            closeActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResult(List<com.luck.picture.lib.entity.LocalMedia> images) {
        dismissCompressDialog();
        // In camera mode with selectionMode 2, the earlier selection goes before the last item:
        // images [A, B, C] with selectionMedias [X, Y] become [A, B, X, Y, C], and with an empty
        // list it is added at index 0.
        if (config.camera && config.selectionMode == 2) {
            if (selectionMedias != null) {
                images.addAll(images.size() > 0 ? images.size() - 1 : 0, selectionMedias);
            }
        }
        Intent intent = PictureSelector.putIntentResult(images);
        intent.putExtra("with_music", withMusic);
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    @Override
    public void startOpenCamera() {
        // messageHandler handles message 1 by calling launchCamera, and startOpenCameraVideo sends
        // 2 for launchVideoCapture.
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    public void startOpenCameraVideo() {
        messageHandler.sendEmptyMessage(2);
    }

    private void launchCamera() {
        // Nothing happens when no app can handle image capture. A config mimeType of 0 becomes 1
        // here, or 2 in the video path, when the file is created, and its path is kept in
        // cameraPath before FaceActivity starts with request code 909.
        if (new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager()) != null) {
            cameraPath = PictureFileUtils.createCameraFile(WelretraPictureSelectorActivity.this,
                    config.mimeType == 0 ? 1 : config.mimeType, outputCameraPath, config.suffixType).getAbsolutePath();
            FaceActivity.startForPhoto(WelretraPictureSelectorActivity.this, 909, cameraPath);
        }
    }

    private void launchVideoCapture() {
        if (new Intent(MediaStore.ACTION_VIDEO_CAPTURE).resolveActivity(getPackageManager()) != null) {
            cameraPath = PictureFileUtils.createCameraFile(WelretraPictureSelectorActivity.this,
                    config.mimeType == 0 ? 2 : config.mimeType, outputCameraPath, config.suffixType).getAbsolutePath();
            FaceActivity.startForVideo(WelretraPictureSelectorActivity.this, 909, cameraPath);
        }
    }

    /**
     * The handler is created during construction, so it is bound to the looper of the thread that
     * built the activity. Unknown message codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    launchCamera();
                    break;
                case 2:
                    launchVideoCapture();
                    break;

            }
        }
    };
}
