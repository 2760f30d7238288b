/*
 * Sends user feedback with text, an email and at most one optional image. The image is picked from
 * the gallery and shown in the form, and it is uploaded only when the user submits. If an image is
 * picked and not yet uploaded, the upload runs first, its returned path is stored, and then the
 * feedback request is sent. Otherwise the feedback is sent straight away with any stored path. Two
 * fields hold the shared state: selectedMedia for the picked file and uploadedImageUrl for its
 * uploaded path. A successful send clears both fields and the form.
 */
package com.welretra.radella.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.protocol.model.FeedbackParam;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.welretra.radella.WelretraPictureSelector.PictureSelectorLauncher;
import com.welretra.radella.common.RxTransformers;
import com.welretra.radella.drawable.DrawableHelper;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.silkroadpk.meelan.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends ToolbarActivity {

    private EditText contentEditText;
    private EditText emailEditText;
    private ImageView imageView;
    private ImageView deleteImageView;
    private TextView commitButton;
    /**
     * The picked image, or null when there is none. bindImage draws the preview from it.
     */
    private LocalMedia selectedMedia;
    /**
     * Uploaded path of selectedMedia. It is reset to null whenever the pick changes, so a new
     * image gets uploaded. After a failed feedback send it is kept, so a retry skips the upload.
     */
    private String uploadedImageUrl;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feedback);
        setContentView(R.layout.activity_feedback);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        initViews();
    }

    public void initViews() {
        contentEditText = (EditText) findViewById(R.id.textView);
        emailEditText = (EditText) findViewById(R.id.email);
        findViewById(R.id.email_tip).setVisibility(View.VISIBLE);

        imageView = (ImageView) findViewById(R.id.imageView);
        deleteImageView = (ImageView) findViewById(R.id.delete);
        commitButton = (TextView) findViewById(R.id.btn_commit);

        final int strokeColor = getResources().getColor(R.color.line_divider_light_white);
        contentEditText.setBackground(
            DrawableHelper.createGradientDrawable(4f, Color.WHITE, strokeColor, 2f));

        deleteImageView.setOnClickListener(this::onDeleteClick);
        imageView.setOnClickListener(this::onImageClick);
        commitButton.setOnClickListener(this::onCommitClick);
    }

    private void onDeleteClick(View v) {
        clearImage();
    }

    private void onImageClick(View v) {
        pickImage();
    }

    private void onCommitClick(View v) {
        submitFeedback();
    }

    /**
     * With no image, the delete button turns invisible but keeps its layout space, and the
     * add-image placeholder is shown. Otherwise Glide loads the local file centre-cropped, with a
     * color placeholder while it loads.
     */
    private void bindImage() {
        if (selectedMedia == null) {
            deleteImageView.setVisibility(View.INVISIBLE);
            imageView.setImageResource(R.mipmap.addimg_1x);
        }
        else {
            deleteImageView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.color_f6)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(this).load(selectedMedia.getPath()).apply(options).into(imageView);
        }
    }

    private void pickImage() {
        PictureSelector.create(FeedbackActivity.this)
            .openGallery(1)
            .theme(R.style.picture_white_style)
            .maxSelectNum(1)
            .compress(true)
            .isCamera(false)
            .minimumCompressSize(100);

        // Request code 188 must match the case handled in onActivityResult.
        PictureSelectorLauncher.launchPlainSelector(this, 188);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an empty result list, leaves the current image unchanged. Only the
        // first selected item is used.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        selectedMedia = selectList.get(0);
                        uploadedImageUrl = null;
                        bindImage();
                    }
                    break;
            }
        }
    }

    private void clearImage() {
        selectedMedia = null;
        uploadedImageUrl = null;
        bindImage();
    }

    /**
     * Precondition: selectedMedia is non-null. unwrapResponse turns a failed upload into an error.
     * The map step stores the image path in uploadedImageUrl before passing it on.
     */
    private Observable<String> uploadSelectedImage() {
        final File file = new File(selectedMedia.getPath());
        return ((AppComponent) getApplication())
            .getFileUploader()
            .uploadImage(file)
            .compose(RxTransformers.unwrapResponse(true))
            .map(this::extractImageUrl);
    }

    private String extractImageUrl(MediaUploadResult result) {
        uploadedImageUrl = result.imagepath;
        return uploadedImageUrl;
    }

    private void submitFeedback() {
        final String content = contentEditText.getText().toString();
        // Only zero length is rejected, so whitespace-only content passes.
        if (content == null || content.length() == 0) {
            showToast(getString(R.string.feedback_content_cannot_be_null));
            return;
        }

        final String email = emailEditText.getText().toString();
        // A uid above 0 counts as logged in, and only guests must give an email. Example: uid 0
        // with an empty email stops here with a toast, while uid 42 with an empty email goes on.
        final boolean isLoggedIn = SessionManager.fromContext(this).getSessionUid() > 0;
        if (!isLoggedIn && TextUtils.isEmpty(email)) {
            showToast(getString(R.string.feedback_email_cannot_be_null));
            return;
        }

        Observable<SharedInstance> request = null;
        // Upload the picked image first unless it has already been uploaded.
        if (selectedMedia != null && uploadedImageUrl == null) {
            // If the upload fails, flatMap never runs, the feedback is not sent, and the error
            // goes to onError below.
            request = uploadSelectedImage()
                .flatMap((String imgUrl) -> submitWithUploadedImage(content, email, imgUrl));
        }
        else {
            // With no image, uploadedImageUrl is null and no image list is attached. When an
            // earlier upload succeeded but its send failed, the stored path is reused.
            request = createFeedbackRequest(content, email, uploadedImageUrl);
        }

        // One observer serves both paths. Progress shows on subscribe, and only a successful
        // result clears the form.
        request.subscribe(new Observer<SharedInstance>() {
            @Override public void onNext(SharedInstance result) {
                FeedbackActivity.this.hideProgress();
                showToast(getString(R.string.commit_feedback_success));
                resetForm();
            }

            @Override public void onError(Throwable e) {
                FeedbackActivity.this.hideProgress();
                showToast(e.getLocalizedMessage());
            }

            @Override public void onSubscribe(Disposable disposable) {
                showProgress();
            }

            @Override public void onComplete() {

            }
        });
    }

    /**
     * Builds the request from uploadedImageUrl, which extractImageUrl set from this same upload
     * just before. The imageUrl argument is not read.
     */
    private ObservableSource<SharedInstance> submitWithUploadedImage(String content, String email, String imageUrl) {
        return createFeedbackRequest(content, email, uploadedImageUrl);
    }

    /**
     * A one-entry image list is attached only for a non-null, non-empty url. Otherwise imgurllist
     * keeps FeedbackParam's default value.
     */
    private Observable<SharedInstance> createFeedbackRequest(String content, String email, String url) {
        final FeedbackParam param = new FeedbackParam();
        param.content = content;
        param.email = email;

        if (url != null && url.length() != 0) {
            final FeedbackParam.FeedbackImage image = new FeedbackParam.FeedbackImage();
            image.url = url;
            final List<FeedbackParam.FeedbackImage> imageUrls = new ArrayList<>();
            imageUrls.add(image);
            param.imgurllist = imageUrls;
        }

        return CacheRegistry.getPrimaryItem().sendFeedback(param)
            .compose(RxTransformers.unwrapUserDefault());
    }

    /**
     * The fields are cleared before bindImage so the placeholder image is shown again.
     */
    private void resetForm() {
        selectedMedia = null;
        uploadedImageUrl = null;
        deleteImageView.setVisibility(View.GONE);
        emailEditText.setText("");
        contentEditText.setText("");
        bindImage();
    }
}
