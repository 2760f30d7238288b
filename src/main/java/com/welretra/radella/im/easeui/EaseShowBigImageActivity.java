/*
 * Shows a chat image full size, from a local file when one exists. Otherwise it asks the chat SDK
 * to download the message's attachment and has Glide load the remote URL, using the thumbnail or a
 * default icon as placeholder. A tap closes the viewer, and a long press opens a bottom menu whose
 * Save writes the currently displayed drawable into a folder next to DCIM. Saving first needs
 * write permission; if that has to be requested, the save restarts from
 * onRequestPermissionsResult. The file is written on a worker thread, checked by size, announced
 * to the media scanner and reported with a toast.
 */
package com.welretra.radella.im.easeui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EMLog;
import com.sytavik.welretra.lib.GlideApp;
import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.widget.EasePhotoView;
import com.welretra.radella.im.util.ImageEncoder;
import com.welretra.radella.im.widget.IMBottomPop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * download and show original image (all)
 *
 */
public class EaseShowBigImageActivity extends EaseBaseActivity {
    private ProgressBar progressBar;
    private EasePhotoView photoView;
    /**
     * The three paths from the intent extras; saving tries local, then remote, then thumbnail to
     * pick a file extension.
     */
    private String localUrl;
    private String remoteUrl;
    private String thumbnailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ease_activity_show_big_image);
        super.onCreate(savedInstanceState);
        photoView = (EasePhotoView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.pb_load_local);
        progressBar.setVisibility(View.GONE);
        // The launching intent must carry extras, since getExtras() is dereferenced without a
        // check.
        localUrl = getIntent().getExtras().getString("localUrl");
        thumbnailUrl = getIntent().getExtras().getString("thumbnailUrl");
        remoteUrl = getIntent().getExtras().getString("remoteUrl");
        String messageId = getIntent().getExtras().getString("messageId");
        // The local copy is used only when its path is non-empty and the file exists.
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            GlideApp.with(this).load(localUrl).into(photoView);
        } else {
            // download the original picture, show the remote one with the thumbnail or a default icon as placeholder
            downloadAttachment(messageId);
            Drawable placeholderDrawable = null;
            // Context.getDrawable(int) exists only from API 21, so older versions go through
            // Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                placeholderDrawable = getDrawable(R.drawable.im_default_guide_icon);
            } else {
                placeholderDrawable = getResources().getDrawable(R.drawable.im_default_guide_icon);
            }

            // A thumbnail file on disk, when present, replaces the default icon; BitmapDrawable
            // decodes it from its path.
            if (!TextUtils.isEmpty(thumbnailUrl) && new File(thumbnailUrl).exists()) {
                placeholderDrawable = new BitmapDrawable(getResources(), thumbnailUrl);
            }

            loadImage(remoteUrl, placeholderDrawable);
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupLongClickSave();
    }

    /**
     * The spinner shows for the whole request, and both listener callbacks hide it. Returning
     * false from them leaves Glide to finish its normal handling, so the target still receives the
     * image or the failure.
     */
    private void loadImage(String url, Drawable placeholder) {
        progressBar.setVisibility(View.VISIBLE);
        GlideApp.with(this).load(url).placeholder(placeholder)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                            Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource,
                            boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(photoView);
    }

    /**
     * Downloads the attachment of the message with the given id.
     * @param messageId Id of message.
     */
    private void downloadAttachment(String messageId) {
        // An empty id, or one the chat manager cannot find, ends here silently and leaves only the
        // remote load running.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        if (message == null) {
            return;
        }
        EMLog.e("ShowBigImage", "downloadAttachement");
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    private void setupLongClickSave() {
        // One menu is built per activity and reused for every long press; Save writes the
        // displayed image, and both buttons dismiss the menu.
        final IMBottomPop bottomPop = new IMBottomPop(this) {
            @Override
            protected View onCreateView() {
                View menuView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.im_photo_save, null);
                menuView.findViewById(R.id.saveimg).setOnClickListener(v ->
                        onSaveClicked(v));

                menuView.findViewById(R.id.cancel).setOnClickListener(v ->
                        onCancelClicked(v));
                return menuView;
            }

            private void onSaveClicked(View v) {
                saveImageToGallery();
                dismiss();
            }

            private void onCancelClicked(View v) {
                dismiss();
            }
        };

        photoView.setOnLongClickListener(v -> {
            bottomPop.show();
            return false;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only the save request is handled here. Any denied permission ends it quietly, and when
        // every result is granted the whole save runs again from the start. Other codes go to the
        // superclass.
        if (PERMISSION_CODE_SAVE == requestCode) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            saveImageToGallery();
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void saveImageToGallery() {
        // The target folder sits beside DCIM, inside its parent: a DCIM at /sdcard/DCIM gives
        // /sdcard/samplestudio.
        File picturesDirParent = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        String dcimRoot = picturesDirParent.getParent();
        // With no parent directory there is nowhere to save, so the user gets the failure toast.
        if (TextUtils.isEmpty(dcimRoot)) {
            Toast.makeText(this, R.string.im_save_photo_fail,
                    Toast.LENGTH_LONG).show();
            return;
        }

        int permissionResult = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write permission the save stops here, and the request result re-enters through
        // onRequestPermissionsResult.
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, PERMISSION_CODE_SAVE);
            return;
        }

        String appFolder = joinPath(dcimRoot, APP_FOLDER_NAME);
        // The first non-empty of localUrl, remoteUrl and thumbnailUrl, or else the millisecond
        // time, supplies only the extension; the file name itself is always a timestamp. For
        // example, a remote path ending in photo.png gives <timestamp>.png, while the millisecond
        // fallback has no dot and gives .jpg.
        String name = localUrl;
        if (TextUtils.isEmpty(name)) {
            name = remoteUrl;
        }

        if (TextUtils.isEmpty(name)) {
            name = thumbnailUrl;
        }

        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }

        // The drawable is read here on the main thread and handed to the worker thread.
        saveImageAsync(joinPath(appFolder, currentTimestampName() + getFileExtension(name)),
                photoView.getDrawable());
    }

    /**
     * Encodes and writes on a new thread, then requires a regular file holding exactly as many
     * bytes as were encoded. Because writeBytesToFile only prints its errors, this size check is
     * what reports a failed write. Toasts are posted back with runOnUiThread.
     */
    private void saveImageAsync(final String filePath, final Drawable drawable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing drawable ends the save without any toast.
                if (drawable == null) {
                    return;
                }
                byte[] imageBody = ImageEncoder.getInstance().drawableToBytes(drawable);
                writeBytesToFile(imageBody, filePath);
                File savedFile = new File(filePath);
                if (!savedFile.isFile() || savedFile.length() != imageBody.length) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EaseShowBigImageActivity.this.getBaseContext(),
                                    R.string.im_save_photo_fail,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                // The media-scan broadcast asks the system to index the new file so gallery apps
                // list it.
                Uri contentUri = Uri.fromFile(savedFile);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScanIntent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                EaseShowBigImageActivity.this.getBaseContext(),
                                R.string.im_save_photo_success,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        }).start();
    }

    /**
     * Creates missing parent folders and deletes any file of the same name before writing. I/O
     * errors are only printed, so the caller has to detect a short or missing file itself.
     */
    private void writeBytesToFile(byte[] bytes, String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts exactly one slash: "/a" with "b" and "/a/" with "b" both give "/a/b", and an empty
     * name returns the parent unchanged.
     */
    private static String joinPath(String parent, String name) {
        if (TextUtils.isEmpty(name)) {
            return parent;
        }
        return parent + (parent.endsWith("/") ? "" : "/") + name;
    }

    /**
     * Builds a yyyyMMdd_HHmmss_SSS name from local time. Calendar months start at 0, hence the +1,
     * and Locale.ENGLISH keeps the digits ASCII.
     */
    private static String currentTimestampName() {
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.ENGLISH,
                "%04d%02d%02d_%02d%02d%02d_%03d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }

    /**
     * Returns the last dot and everything after it, or ".jpg" when there is no dot or that suffix
     * is 8 or more characters. For example, "a/photo.jpeg" has its dot at 7 in length 12, and 12 -
     * 7 = 5 gives ".jpeg"; "a.b/c/longname" gives 14 - 1 = 13, so ".jpg".
     */
    private static String getFileExtension(String name) {
        int position = name == null ? -1 : name.lastIndexOf('.');
        if (position < 0 || position >= name.length() ||
                name.length() - position >= 8) {
            return ".jpg";
        }

        return name.substring(position);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Subfolder, beside DCIM, that receives saved images.
     */
    private static final String APP_FOLDER_NAME = "samplestudio";
    /**
     * Request code that ties the storage-permission result back to saveImageToGallery.
     */
    private static final int PERMISSION_CODE_SAVE = 13119;
}
