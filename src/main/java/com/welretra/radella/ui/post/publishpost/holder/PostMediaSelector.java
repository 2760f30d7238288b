/*
 * Holds the media chosen for a new post and ties together the gallery picker, the thumbnail grid
 * adapter and analytics events. createAdapter has to run before restoreSelection or
 * applySelection, because syncAdapter writes straight to the adapter field. Each launcher
 * configures the picker, sets the shared maxCount and starts it with request code 188. A result
 * Intent given to applySelection or restoreSelection replaces selectedMedia, records any music id,
 * trims items whose type differs from the last one, and pushes the list and maxCount to the
 * adapter.
 */
package com.welretra.radella.ui.post.publishpost.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.welretra.radella.WelretraPictureSelector.PictureSelectorLauncher;
import com.welretra.radella.face.FaceConfig;
import com.welretra.radella.helper.DisplayUtils;
import com.welretra.radella.ui.post.publishpost.filter.ImageSelectAdapter;
import com.silkroadpk.meelan.R;

import java.util.ArrayList;
import java.util.List;

public class PostMediaSelector {

    private Activity activity;
    private ImageSelectAdapter adapter;
    /**
     * Set to true only when the adapter's add callback fires; nothing here resets it.
     */
    private boolean hasChanged;

    /**
     * Per-pick limit: 9 for image or mixed picks, 1 for video picks. Whichever launcher ran last
     * decides the value syncAdapter passes to the adapter.
     */
    private int maxCount = 9;
    /**
     * Replaced in the constructor by the DisplayUtils.calcSpanCount result, so 160 is used only if
     * the constructor is bypassed; the value sizes both adapter cells and picker thumbnails.
     */
    private int thumbnailSize = 160;

    private List<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * reportEnter logs only while this is true and clears it first, so the entry event fires at
     * most once per instance.
     */
    private boolean entryReported = true;
    /**
     * Pairs a positive music id with the media list from the result that carried it; null until
     * such a result arrives.
     */
    private Pair<Long, List<LocalMedia>> musicBinding = null;

    public PostMediaSelector(Activity activity) {
        this.activity = activity;
        thumbnailSize = DisplayUtils.calcSpanCount(activity, 3, 8);
    }

    public FullyGridLayoutManager createLayoutManager() {
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        return layoutManager;
    }

    public boolean getHasChanged() {
        return hasChanged;
    }

    public List<LocalMedia> getSelectedMedia() {
        return selectedMedia;
    }

    public ImageSelectAdapter createAdapter() {
        // Add-tile callback. With an existing selection, the first item's type decides: 2 blocks
        // further picks with a toast, and any other value is passed as the gallery type so later
        // picks match the first item. An empty or null selection opens the mixed picker with type
        // 0.
        adapter = new ImageSelectAdapter(activity, thumbnailSize, () -> {
            hasChanged = true;
            if (selectedMedia != null && !selectedMedia.isEmpty()) {
                LocalMedia media = selectedMedia.get(0);
                int mimeType = PictureMimeType.isPictureType(media.getPictureType());
                if (mimeType == 2){
                    Toast.makeText(activity, R.string.post_video_max_select_tips, Toast.LENGTH_LONG).show();
                    return;
                }
                launchPicker(mimeType);
            } else {
                launchPicker(0);
            }
        });
        // The adapter starts with the same list object as selectedMedia, until a result replaces
        // that field.
        adapter.setImages(selectedMedia);
        adapter.setMaxCount(maxCount);
        // Item click previews by the tapped item's pictureToVideo value: 1 opens the image
        // previewer over the whole list at that position, 2 plays that item's path, and any other
        // value does nothing.
        adapter.setItemClickListener((position, v) -> {
            if (selectedMedia.size() > 0) {
                LocalMedia media = selectedMedia.get(position);
                int mimeType = PictureMimeType.pictureToVideo(media.getPictureType());
                switch (mimeType) {
                    case 1:
                        // 预览图片
                        PictureSelector.create(activity).externalPicturePreview(position, selectedMedia);
                        break;
                    case 2:
                        // 预览视频
                        PictureSelector.create(activity).externalPictureVideo(media.getPath());
                        break;
                    default:
                        break;
                }
            }
        });
        return adapter;
    }

    public void openGallery() {
        // Reads GALLERY_TYPE from the Intent that started the activity: 1 opens images only, 2
        // opens video only, and anything else, including the missing-extra default of -1, opens
        // the mixed picker.
        Intent intent = activity.getIntent();
        int type = intent.getIntExtra("GALLERY_TYPE", -1);
        switch (type) {
            case 1:
                launchImagePicker();
                return;
            case 2:
                launchVideoPicker();
                return;
            case 0:
            default:
                launchPicker(0);
                return;
        }
    }

    private void launchPicker(int type) {
        maxCount = 9;
        int selectionMode;
        // Types 0 and 1 get selection mode 2 with up to 9 items; any other type gets mode 1 with a
        // single item. Example: launchPicker(2) leaves selectionMode 1 and maxCount 1.
        if (1 == type || type == 0) {
            selectionMode = 2;
            maxCount = 9;
        } else {
            selectionMode = 1;
            maxCount = 1;
        }
        PictureSelector.create(activity)
                .openGallery(type)
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxCount)
                .minSelectNum(1)
                .isGif(false)
                .enablePreviewAudio(false)
                .imageSpanCount(3)
                .selectionMode(selectionMode)
                .previewImage(true)
                .previewVideo(true)
                .isCamera(true)
                .setOutputCameraPath(FaceConfig.outputPath)
                .compress(true)
                .glideOverride(thumbnailSize, thumbnailSize)
                .isZoomAnim(true)
                .selectionMedia(selectedMedia)
                .minimumCompressSize(100)
                .videoMinSecond(3);
        // The builder above only configures the picker; PictureSelectorLauncher starts it, and 188
        // identifies the result.
        PictureSelectorLauncher.launchImageSelector(activity, 188);
    }

    private void launchImagePicker() {
        maxCount = 9;
        // Image-only picker: up to 9 items, multiple selection, camera on and no video length
        // limit.
        PictureSelector.create(activity).openGallery(1)
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxCount)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .setOutputCameraPath(FaceConfig.outputPath)
                .previewVideo(true)
                .isCamera(true)
                .openClickSound(false)
                .compress(true)
                .glideOverride(thumbnailSize, thumbnailSize)
                .isZoomAnim(true)
                .selectionMedia(selectedMedia)
                .minimumCompressSize(100);
        PictureSelectorLauncher.launchImageSelector(activity, 188);
    }

    private void launchVideoPicker() {
        maxCount = 1;
        // Video-only picker: one item, single selection, camera off and at least 3 seconds long.
        PictureSelector.create(activity).openGallery(2)
                .theme(R.style.picture_white_style)
                .maxSelectNum(maxCount)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(1)
                .setOutputCameraPath(FaceConfig.outputPath)
                .previewVideo(true)
                .isCamera(false)
                .openClickSound(false)
                .compress(true)
                .glideOverride(thumbnailSize, thumbnailSize)
                .isZoomAnim(false)
                .selectionMedia(selectedMedia)
                .minimumCompressSize(100)
                .videoMinSecond(3);
        PictureSelectorLauncher.launchImageSelector(activity, 188);
    }

    private void reportEnter() {
        if (selectedMedia != null && !selectedMedia.isEmpty() &&
                entryReported) {
            // Cleared before the type check, so a first item that is neither video nor image still
            // uses up the single entry event.
            entryReported = false;
            LocalMedia media = selectedMedia.get(0);
            // The first item alone classifies the post; the count sent is the list size at the
            // moment of the call.
            if (PictureMimeType.isPictureType(media.getPictureType()) ==  PictureMimeType.ofVideo()) {
                AnalyticsLogger.logEvent(activity, "发帖", "进入", "视频", selectedMedia.size());
            } else if (PictureMimeType.isPictureType(media.getPictureType()) == PictureMimeType.ofImage()){
                AnalyticsLogger.logEvent(activity, "发帖", "进入", "图片", selectedMedia.size());
            }
        }
    }

    /**
     * 当帖子已选择媒体或直接点击返回退出发帖界面
     */
    public void reportExit() {
        if (selectedMedia != null && !selectedMedia.isEmpty()) {
            LocalMedia media = selectedMedia.get(0);
            if (PictureMimeType.isPictureType(media.getPictureType()) ==  PictureMimeType.ofVideo()) {
                AnalyticsLogger.logEvent(activity, "发帖", "退出", "视频", selectedMedia.size());
            } else if (PictureMimeType.isPictureType(media.getPictureType()) == PictureMimeType.ofImage()){
                AnalyticsLogger.logEvent(activity, "发帖", "退出", "图片", selectedMedia.size());
            }
        } else {
            // An empty or null selection still logs an exit event, with an empty label and a count
            // of 0.
            AnalyticsLogger.logEvent(activity, "发帖", "退出", "", 0);
        }
    }

    public void reportPublish() {
        // Unlike reportExit, nothing is logged when no media is selected.
        if (selectedMedia != null && !selectedMedia.isEmpty()) {
            LocalMedia media = selectedMedia.get(0);
            if (PictureMimeType.isPictureType(media.getPictureType()) ==  PictureMimeType.ofVideo()) {
                AnalyticsLogger.logEvent(activity, "发帖", "发帖", "视频", selectedMedia.size());
            } else if (PictureMimeType.isPictureType(media.getPictureType()) == PictureMimeType.ofImage()){
                AnalyticsLogger.logEvent(activity, "发帖", "发帖", "图片", selectedMedia.size());
            }
        }
    }

    public void restoreSelection(Intent data) {
        // Unlike applySelection, this syncs the adapter even when the result is empty or null.
        selectedMedia = PictureSelector.obtainMultipleResult(data);
        bindMusic(data, selectedMedia);
        syncAdapter();
    }

    public boolean applySelection(Intent data) {
        // selectedMedia is replaced before the empty check, so a false return leaves the field
        // empty or null while the adapter keeps its old list.
        selectedMedia = PictureSelector.obtainMultipleResult(data);
        if (selectedMedia == null || selectedMedia.isEmpty()) {
            return false;
        }
        bindMusic(data, selectedMedia);
        syncAdapter();
        return true;
    }

    private void syncAdapter() {
        // Runs before filtering, so the entry event counts the unfiltered selection.
        reportEnter();
        filterMixedTypes(selectedMedia);
        adapter.setImages(selectedMedia);
        adapter.setMaxCount(maxCount);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every item whose media type differs from the last item in the list.
     */
    private void filterMixedTypes(List<LocalMedia> selectList) {
        // Walks backwards from the second-to-last item, so removals do not shift unvisited
        // indices. Example: [video, image, image] keeps the last image, keeps index 1 and removes
        // index 0, giving [image, image].
        if (selectList != null && selectList.size() > 1) {
            LocalMedia media = selectList.get(selectList.size() - 1);
            for (int idx = selectList.size() - 2; idx >= 0; idx--) {
                LocalMedia current = selectList.get(idx);
                if (PictureMimeType.isPictureType(current.getPictureType()) != PictureMimeType.isPictureType(media.getPictureType())) {
                    selectList.remove(current);
                }
            }
        }
    }

    private void bindMusic(Intent data, List<LocalMedia> medias) {
        if (medias == null || medias.isEmpty()) {
            return;
        }

        // A missing extra reads as 0, so only a positive id replaces the binding; otherwise an
        // earlier binding stays in place.
        long musicId = data.getLongExtra("with_music", 0L);
        if (musicId > 0) {
            // Stores the same list object that filterMixedTypes then trims in place, so the
            // binding sees the filtered list.
            this.musicBinding = new Pair<>(musicId, medias);
        }
    }

    public long getMatchingMusicId() {
        // Returns the bound id when at least one current item has the same path as a bound item,
        // else 0. Example: bound [a, b] and current [b, c] give the id; current [c] gives 0.
        if (musicBinding != null && musicBinding.second != null && !musicBinding.second.isEmpty()) {
            if (selectedMedia != null && !selectedMedia.isEmpty()) {
                for (LocalMedia filtered : selectedMedia) {
                    for (LocalMedia origin : musicBinding.second) {
                        if (origin.getPath().equals(filtered.getPath())) {
                            return musicBinding.first;
                        }
                    }
                }
            }
        }

        return 0L;
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses toggleSoftInput with HIDE_NOT_ALWAYS rather than hiding a given window token.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void openAlbum(Context context) {
        // Only clears the picker's compression cache for the given context; no gallery is opened.
        PictureSelectorLauncher.clearCompressCache(context);
    }
}
