/*
 * Lets the user pick one image, takes the cut or compressed file the picker produced, and uploads
 * it through a FileUploader as either an image or a thumbnail. Subclasses get onUploadStart first,
 * then either onUploadSuccess with the returned image and thumbnail paths or onUploadError.
 * Builder-style setters and the asAvatar and asCover presets set crop, aspect and upload mode
 * before attach opens the picker. Temporary files are removed after a completed upload when
 * autoFinish is set.
 */
package com.welretra.radella.share2;

import android.content.Intent;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.api.FileUploader;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.ResultCallback;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.welretra.radella.WelretraPictureSelector.PictureSelectorLauncher;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.common.RxTransformers;
import com.silkroadpk.meelan.R;

import java.io.File;
import java.util.List;

public abstract class PictureUploader implements ResultCallback {
    private int requestCode = 0;
    private FileUploader uploader = null;

    private static final int UPLOAD_IMAGE = 0;
    private static final int UPLOAD_AVATAR = 1;

    /**
     * Only UPLOAD_IMAGE selects uploadImage. Any other value, not just UPLOAD_AVATAR, selects
     * uploadThumbnail.
     */
    private int uploadMode = UPLOAD_IMAGE;

    boolean useCompress = true;
    boolean cropEnabled = false;
    int cropWidth, cropHeight;
    boolean aspectEnabled = false;
    int aspectX, aspectY;
    boolean autoFinish = true;

    /**
     * Stays empty until a result yields a path, whereas getSelectedPath returns null until then.
     */
    private String imagePath = "";
    private LocalMedia selectedMedia = null;

    public PictureUploader(int requestCode, FileUploader uploader) {
        this.requestCode = requestCode;
        this.uploader = uploader;
    }

    public PictureUploader setCropSize(int cx, int cy) {
        cropEnabled = true;
        cropWidth = cx;
        cropHeight = cy;
        return this;
    }


    public PictureUploader setAspectRatio(int ax, int ay) {
        aspectEnabled = true;
        aspectX = ax;
        aspectY = ay;
        return this;
    }

    public PictureUploader setAutoFinish(boolean isAuto) {
        autoFinish = isAuto;
        return this;
    }

    public PictureUploader setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
        return this;
    }

    @Override
    public int getResultCode() {
        return requestCode;
    }

    @Override
    public void attach(BaseActivity activity) {
        // Builds a single-selection gallery model from useCompress and cropEnabled with a minimum
        // compress size of 100. The crop size and aspect ratio are added only when their setters
        // were called.
        PictureSelectionModel model = PictureSelector.create(activity).openGallery(1);
        model.theme(R.style.picture_white_style).selectionMode(1).compress(useCompress).previewImage(false).enableCrop(cropEnabled).freeStyleCropEnabled(true).minimumCompressSize(100);

        if (cropEnabled) {
            model.cropWH(cropWidth, cropHeight).circleDimmedLayer(true);
        }
        if (aspectEnabled) {
            model.withAspectRatio(aspectX, aspectY);
        }
        PictureSelectorLauncher.launchPlainSelector(activity, requestCode);

    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSelectedPath() {
        return selectedMedia != null ? selectedMedia.getPath() : null;
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        // Only a first argument of -1 leads to an upload. Any other value, or a null or empty
        // selection, changes nothing.
        if (requestCode == -1) {
            // This local list shadows the selectedMedia field, so the field is written through
            // this. Only the first picked item is kept.
            List<LocalMedia> selectedMedia = PictureSelector.obtainMultipleResult(data);
            if (selectedMedia != null && selectedMedia.size() > 0) {
                //获取路径
                this.selectedMedia = selectedMedia.get(0);
                // The checks run in order getPath(), then getCutPath() if isCut() holds, then getCompressPath() if
                // isCompressed() holds. The last match wins, so the compressed path beats the cut one.
                imagePath = this.selectedMedia.getPath();

                if (this.selectedMedia.isCut() ) {
                    imagePath = this.selectedMedia.getCutPath();
                }

                if (this.selectedMedia.isCompressed() ) {
                    imagePath = this.selectedMedia.getCompressPath();
                }

                uploadFile(imagePath);
            }
        }

    }

    private void uploadFile(String path) {
        final File file = new File(path);
        // onUploadStart is called before the request is built, so it runs even when the upload
        // then fails.
        onUploadStart(path);
        (uploadMode == UPLOAD_IMAGE ? uploader.uploadImage(file) : uploader.uploadThumbnail(file))
                .compose(RxTransformers.<MediaUploadResult> unwrapResponse(true))
                .subscribe(new BaseObserver<MediaUploadResult>() {
                    @Override
                    public void onNext(MediaUploadResult t) {
                        handleResult(t);
                    }

                    public void handleResult(MediaUploadResult result){
                        onUploadSuccess(result.imagepath, result.thumbnailpath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // getLocalizedMessage can return null, so onUploadError may receive a null
                        // message.
                        onUploadError(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Reached only when the stream completes. After onError this does not run,
                        // so a failed upload keeps its cut and compressed files.
                        if (autoFinish)
                            clearTempFiles();
                    }
                });
    }

    /**
     * Deletes only the compressed and cut files. The picked file itself is never removed here.
     */
    public void clearTempFiles(){
        if (selectedMedia != null){
            // The path comparison keeps the picked file when compression handed back that same
            // path, since deleting it would remove the original.
            if ( selectedMedia.isCompressed() && !selectedMedia.getCompressPath().equals(selectedMedia.getPath()) ) {
                deleteFile(selectedMedia.getCompressPath());
            }
            if ( selectedMedia.isCut() ) {
                deleteFile(selectedMedia.getCutPath());
            }
        }
    }

    protected abstract void onUploadStart(String path);
    protected abstract void onUploadSuccess(String imagePath, String thumbnailPath);
    protected abstract void onUploadError(String errorMessage);

    public PictureUploader asAvatar() {
        // A square 480x480 crop with a 1:1 ratio, sent through uploadThumbnail.
        return setCropSize(480, 480).setAspectRatio(1, 1).setUploadMode(UPLOAD_AVATAR);
    }

    public PictureUploader asCover() {
        // A 1080x420 crop with a 3:1 ratio, sent as a normal image.
        return setCropSize(1080, 420).setAspectRatio(3, 1).setUploadMode(UPLOAD_IMAGE);
    }

    private void deleteFile(String path) {
        File f = new File(path);
        // Missing files are skipped. The result of delete is not checked.
        if(f.exists()) {
            f.delete();
        }
    }
}
