/*
 * Stand-in for PictureSelector 2.x (com.github.LuckSiege.PictureSelector:picture_library), not
 * the real library: the picker page with the members that the app calls and overrides. It lists
 * the device's images, videos or both (ofAll) from MediaStore in a grid (layout "picture_selector" with a
 * RecyclerView "picture_recycler", an OK text "picture_tv_ok" and a back view
 * "picture_left_back", looked up by name since the app supplies them), lets the user pick up to
 * maxSelectNum, can take a photo or video through the system camera, crops picked images (a centre
 * crop to the asked aspect ratio) and compresses them when asked, and returns
 * PictureSelector.putIntentResult(picked).
 */
package com.luck.picture.lib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's MediaStore images, videos or both in a grid, where a tap toggles a pick. It
 * can also shoot through the system camera, and it returns the picks through
 * PictureSelector.putIntentResult. Unlike the library's picker, it shows no folder list. Its crop
 * step also differs: instead of opening an interactive crop screen, it cuts a centred rectangle of
 * the asked ratio itself. In camera mode it starts the camera at once and never builds the grid.
 */
public class PictureSelectorActivity extends FragmentActivity {
    public static final int REQUEST_CAMERA = 909;
    public static final int UPDATE_FLAG = 2774, PREVIEW_DATA_FLAG = 2771;

    protected PictureSelectionConfig config;
    protected String cameraPath, outputCameraPath;
    protected List<LocalMedia> selectionMedias;
    protected ProgressDialog compressDialog;

    private final List<LocalMedia> images = new ArrayList<>();
    private final List<LocalMedia> selected = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView okView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = PictureSelectionConfig.getInstance();
        selectionMedias = config.selectionMedias;
        outputCameraPath = config.outputCameraPath;
        if (config.camera) {
            if (savedInstanceState == null) startCamera();
            return;
        }
        setContentView(res("picture_selector", "layout"));
        okView = findViewById(res("picture_tv_ok", "id"));
        okView.setOnClickListener(v -> {
            if (selected.size() < config.minSelectNum) {
                Toast.makeText(this, "min " + config.minSelectNum, Toast.LENGTH_SHORT).show();
            } else {
                handlerResult(new ArrayList<>(selected));
            }
        });
        findViewById(res("picture_left_back", "id")).setOnClickListener(v -> closeActivity());
        RecyclerView list = findViewById(res("picture_recycler", "id"));
        list.setLayoutManager(new GridLayoutManager(this, Math.max(1, config.imageSpanCount)));
        list.setAdapter(adapter = new GridAdapter());
        selected.addAll(selectionMedias);
        changeImageNumber(selected);
        new Thread(this::loadMedia).start();
    }

    private int res(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    private void loadMedia() {
        // ofAll (0): the images, then the videos
        final List<LocalMedia> found = new ArrayList<>();
        if (config.mimeType != PictureMimeType.ofVideo()) {
            load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, found);
        }
        if (config.mimeType != PictureMimeType.ofImage()) {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, found);
        }
        runOnUiThread(() -> {
            images.clear();
            images.addAll(found);
            adapter.notifyDataSetChanged();
        });
    }

    private void load(Uri uri, boolean video, List<LocalMedia> found) {
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor c = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String type = c.getString(1);
                if (type == null || (!config.isGif && type.equals("image/gif"))) continue;
                if (video && c.getLong(2) < config.videoMinSecond * 1000L) continue;
                found.add(new LocalMedia(c.getString(0), video ? c.getLong(2) : 0,
                        video ? PictureMimeType.ofVideo() : PictureMimeType.ofImage(), type));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Called when the picked set changes. */
    public void onChange(List<LocalMedia> selectImages) {
        changeImageNumber(selectImages);
    }

    public void changeImageNumber(List<LocalMedia> selectImages) {
        if (okView != null) {
            okView.setText("OK (" + selectImages.size() + "/" + config.maxSelectNum + ")");
            okView.setEnabled(selectImages.size() > 0);
        }
    }

    private void toggle(LocalMedia media) {
        LocalMedia same = null;
        for (LocalMedia m : selected) {
            if (m.getPath().equals(media.getPath())) same = m;
        }
        if (same != null) {
            selected.remove(same);
        } else if (config.selectionMode == 1) {
            selected.clear();
            selected.add(media);
            // one pick returns at once, unless the page's rules turn it down
            onChange(selected);
            if (!selected.isEmpty()) {
                handlerResult(new ArrayList<>(selected));
            }
            return;
        } else if (selected.size() < config.maxSelectNum) {
            selected.add(media);
        } else {
            Toast.makeText(this, "max " + config.maxSelectNum, Toast.LENGTH_SHORT).show();
            return;
        }
        onChange(selected);
        adapter.notifyDataSetChanged();
    }

    private void startCamera() {
        if (config.mimeType == PictureMimeType.ofVideo()) {
            startOpenCameraVideo();
        } else {
            startOpenCamera();
        }
    }

    public void startOpenCamera() {
        openCamera(MediaStore.ACTION_IMAGE_CAPTURE, PictureMimeType.ofImage());
    }

    public void startOpenCameraVideo() {
        openCamera(MediaStore.ACTION_VIDEO_CAPTURE, PictureMimeType.ofVideo());
    }

    private void openCamera(String action, int type) {
        Intent intent = new Intent(action);
        if (intent.resolveActivity(getPackageManager()) == null) return;
        File file = PictureFileUtils.createCameraFile(this, type, outputCameraPath, config.suffixType);
        cameraPath = file.getAbsolutePath();
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA && cameraPath != null) {
            File file = new File(cameraPath);
            String type = PictureMimeType.fileToType(file);
            LocalMedia media = new LocalMedia(cameraPath, 0, PictureMimeType.isPictureType(type), type);
            if (config.camera) {
                List<LocalMedia> result = new ArrayList<>();
                result.add(media);
                handlerResult(result);
            } else {
                images.add(0, media);
                toggle(media);
            }
        } else if (resultCode == RESULT_CANCELED && config.camera) {
            closeActivity();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity obj) {
        if (obj.what == UPDATE_FLAG) {
            selected.clear();
            selected.addAll(obj.medias);
            onChange(selected);
            adapter.notifyDataSetChanged();
        } else if (obj.what == PREVIEW_DATA_FLAG && obj.medias.size() > 0) {
            handlerResult(obj.medias);
        }
    }

    /** Crops and compresses picked images first when asked (enableCrop, compress(true)), then returns them. */
    protected void handlerResult(final List<LocalMedia> result) {
        // With enableCrop but a zero part in the aspect ratio, nothing is cropped here, whereas
        // the library still opens its crop screen with a free ratio.
        boolean crop = config.enableCrop && config.aspectRatioX > 0 && config.aspectRatioY > 0;
        if (!(config.isCompress || crop) || result.isEmpty() || PictureMimeType.isVideo(result.get(0).getPictureType())) {
            onResult(result);
            return;
        }
        compressDialog = ProgressDialog.show(this, null, "…", true, false);
        new Thread(() -> {
            for (LocalMedia media : result) {
                try {
                    if (crop) {
                        media.setCutPath(crop(media.getPath()));
                    }
                    if (config.isCompress) {
                        String out = Luban.with(this).setTargetDir(config.compressSavePath).ignoreBy(config.minimumCompressSize)
                                .load(media.isCut() ? media.getCutPath() : media.getPath()).get().get(0).getPath();
                        media.setCompressPath(out);
                        media.setCompressed(true);
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
            runOnUiThread(() -> onResult(result));
        }).start();
    }

    /** The middle of the picture at the asked aspect ratio, as a JPEG in the cache folder; its path. */
    private String crop(String path) throws IOException {
        Bitmap source;
        try (FileInputStream in = new FileInputStream(path)) {
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("cannot decode " + path);
        }
        int width = source.getWidth(), height = source.getHeight();
        // The cut is always centred, so a 4000x3000 picture at 1:1 keeps 3000x3000 starting 500
        // from the left, while the library lets the user place the crop.
        if ((long) width * config.aspectRatioY > (long) height * config.aspectRatioX) {
            width = (int) ((long) height * config.aspectRatioX / config.aspectRatioY);
        } else {
            height = (int) ((long) width * config.aspectRatioY / config.aspectRatioX);
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out.getAbsolutePath();
    }

    protected void onResult(List<LocalMedia> images) {
        dismissCompressDialog();
        if (config.camera && config.selectionMode == 2 && selectionMedias != null) {
            images.addAll(images.size() > 0 ? images.size() - 1 : 0, selectionMedias);
        }
        setResult(RESULT_OK, PictureSelector.putIntentResult(images));
        closeActivity();
    }

    protected void dismissCompressDialog() {
        if (compressDialog != null && compressDialog.isShowing()) {
            compressDialog.dismiss();
        }
    }

    protected void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            int size = parent.getWidth() / Math.max(1, config.imageSpanCount);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 200));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(2, 2, 2, 2);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            if (config.isCamera && position == 0) {
                view.setImageResource(android.R.drawable.ic_menu_camera);
                view.setAlpha(1f);
                view.setOnClickListener(v -> startCamera());
                return;
            }
            final LocalMedia media = images.get(position - (config.isCamera ? 1 : 0));
            if (config.imageEngine != null) {
                config.imageEngine.loadImage(view.getContext(), media.getPath(), view);
            } else {
                com.bumptech.glide.Glide.with(view).load(new File(media.getPath())).into(view);
            }
            boolean picked = false;
            for (LocalMedia m : selected) {
                picked |= m.getPath().equals(media.getPath());
            }
            view.setAlpha(picked ? 0.5f : 1f);
            view.setOnClickListener(v -> toggle(media));
        }

        @Override
        public int getItemCount() {
            return images.size() + (config.isCamera ? 1 : 0);
        }
    }
}
