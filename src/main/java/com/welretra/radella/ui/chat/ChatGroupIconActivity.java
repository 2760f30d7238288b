/*
 * Lets the user change a group's avatar on a routed screen. onCreate gets groupId through ARouter
 * injection and shows the cached group's current head image. Tapping the change area runs a
 * picture uploader, and its success callback sends the new URLs to the group cache. Once the cache
 * update succeeds, the screen shows the locally selected picture. iconChanged records that change,
 * so leaving by cancel or back returns RESULT_OK, and otherwise RESULT_CANCELED.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.util.ToastUtil;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.drawable.DrawableHelper;
import com.welretra.radella.share2.PictureUploader;
import com.welretra.radella.widget.UrlImageView;
import com.silkroadpk.meelan.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

@Route(path = "/chat/group_icon")
public class ChatGroupIconActivity extends LoginAwareActivity {
    /**
     * Filled by ARouter.inject in onCreate; it is 0 before that.
     */
    @Autowired
    public long groupId;

    private UrlImageView iconView;

    private boolean iconChanged = false;

    /**
     * Navigates by the same route path as the Route annotation, and the caller receives the result
     * under request.
     */
    public static void startForResult(Activity activity, int request, long groupId) {
        ARouter.getInstance()
                .build("/chat/group_icon")
                .withLong("groupId", groupId)
                .navigation(activity, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chag_group_icon);
        // Injection must come before the cache lookup below, which reads groupId.
        ARouter.getInstance().inject(this);

        iconView = (UrlImageView) findViewById(com.sytavik.accountkit.R.id.icon);

        View iconContainer = findViewById(R.id.changeIcon);
        iconContainer.setOnClickListener(this::onChangeIconClick);

        View cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this::onCancelClick);

        GradientDrawable bg =
                DrawableHelper.createGradientDrawableDp(this, 2F, Color.WHITE, 0xFFE2E2E2, 1F);
        iconContainer.setBackground(bg);
        cancel.setBackground(bg);

        iconView.config = UrlImageView.UrlImageConfig.createForActivity(this);

        String logo = QunCache.getInstance().getQun(groupId).groupheadurl;
        showIcon(logo);
    }

    private void onChangeIconClick(View view) {
        changeIcon();
    }

    private void onCancelClick(View view) {
        finishWithResult();
    }

    private void showIcon(String logo) {
        iconView.loadUrlWithResId(logo, R.mipmap.default_group_icon_big);
    }

    private void changeIcon() {
        // Upload start shows progress. Success passes the local path and both URLs to
        // modifyGroupIcon, which keeps the progress visible until the cache update ends. An upload
        // error hides progress and shows the message.
        PictureUploader uploader = new PictureUploader(0x1234, getAppComponent().getFileUploader()) {
            @Override
            protected void onUploadStart(String localPath) {
                showProgress();
            }

            @Override
            protected void onUploadSuccess(String uploadedUrl, String thumbUrl) {
                modifyGroupIcon(getSelectedPath(), uploadedUrl, thumbUrl);
            }

            @Override
            protected void onUploadError(String error) {
                hideProgress();
                showError(error);
            }
        };
        uploader.asAvatar();
        addResultCallback(uploader);
    }

    private void showError(String error) {
        ToastUtil.showToast(this, error);
    }

    /**
     * The cache update result is observed on the main thread. Progress started in onUploadStart is
     * hidden here on both success and error.
     */
    private void modifyGroupIcon(String selectedPath, String uploadedUrl, String thumbUrl) {
        QunModifiedInfo info = new QunModifiedInfo();
        info.qunid = groupId;
        info.modifyPortrait(uploadedUrl, thumbUrl);

        QunCache.getInstance().modifyQun(info)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onSuccess((QunRecord) o);
                    }

                    public void onSuccess(QunRecord qunRecord) {
                        hideProgress();
                        iconChanged = true;
                        // Shows the decoded local file instead of reloading the uploaded URL.
                        Bitmap bitmap = BitmapFactory.decodeFile(selectedPath);
                        iconView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideProgress();
                        showError(throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Both cancel and back end here.
     */
    private void finishWithResult() {
        if (iconChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Replaces the default back action so a result is always set before finishing.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
