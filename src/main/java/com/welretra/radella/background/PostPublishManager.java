/*
 * Runs a background queue of posts whose media files are compressed, uploaded one file at a time
 * and then published through the server API. A single-thread executor owns the queue, and
 * callbacks from RxJava, the compressor and the uploader re-enter through postTask so queue
 * changes and state updates happen in order on that thread. Each operation loops through
 * processOperation: fetch config, compress the next file, upload it, and repeat until no content
 * is left, then publish. Every state change is saved to the user database as JSON and posted to
 * LiveData. scheduleNext starts a new operation only when none is in state 1. onBeforeClose saves
 * and empties the queue, and onAfterOpen restores and resumes it.
 */
package com.welretra.radella.background;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytavik.welretra.AppComponent;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.api.CacheRegistry;
import com.sytavik.welretra.api.FileUploader;
import com.sytavik.welretra.api.SharedInstance;
import com.sytavik.welretra.cache.ConfigRepository;
import com.sytavik.welretra.db.UserRecordEntity;
import com.sytavik.welretra.event.FlaggedValue;
import com.sytavik.welretra.lib.util.DebugLog;
import com.sytavik.welretra.network.ProgressTracker;
import com.sytavik.welretra.protocol.model.AppConfig.Config;
import com.sytavik.welretra.protocol.model.AppConfig.VideoCompress;
import com.sytavik.welretra.protocol.model.MediaUploadResult;
import com.sytavik.welretra.protocol.model.PostIdParam;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.response.ApiResponse;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.upload.ChunkedFileUploader;
import com.sytavik.welretra.util.SingleLiveEvent;
import com.welretra.compress.CompressListener;
import com.welretra.compress.CompressManager;
import com.welretra.compress.CompressRequest;
import com.welretra.compress.CompressResult;
import com.welretra.radella.common.BaseObserver;
import com.welretra.radella.common.RxTransformers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Process states set here are 0 waiting, 1 running, 2 failed and 4 published. While running, the
 * sub state is 1 compress, 2 upload or 3 publish. While failed, the sub state names the step that
 * failed: 1 upload, 2 compression or metadata, 3 missing file, 4 publish, 5 cancel, 99 task
 * rejected.
 */
public class PostPublishManager {

    /**
     * Created by getInstance on its first call.
     */
    private static PostPublishManager instance;
    /**
     * Must be set through setApplication before the first getInstance, because the constructor
     * reads the application context from it.
     */
    private static AppComponent application;

    private Context context;
    /**
     * Single worker thread, so tasks queued through postTask run one after another in submission
     * order.
     */
    private Executor executor;

    public LiveData<PostOperation> getStateData() {
        return stateData;
    }

    public LiveData<PostOperation> getProgressData() {
        return progressData;
    }

    public LiveData<Integer> getCountData() {
        return countData;
    }

    /**
     * Receives the changed operation after every updateState. Because postValue is used, observers
     * may only see the latest of several quick changes.
     */
    private MutableLiveData<PostOperation> stateData = new MutableLiveData<>();
    private MutableLiveData<PostOperation> progressData = new SingleLiveEvent<>();
    private MutableLiveData<Integer> countData = new MutableLiveData<>();

    /**
     * Queue in insertion order, and scheduleNext starts the earliest waiting entry. Tasks on the
     * executor mutate it, as do the open and close hooks on the caller's thread.
     */
    private ArrayList<PostOperation> operations;
    /**
     * Last operation passed to startOperation; postTask reports an executor rejection against it.
     */
    private PostOperation currentOperation;

    /**
     * Config entry matching the user's level, picked by selectVideoCompress. It stays null until a
     * match is found and keeps the last match afterwards.
     */
    private VideoCompress videoCompress;
    /**
     * Compression targets sent with each video request. readVideoMetadata and
     * applyCompressionSettings overwrite them, and values not overwritten carry over from earlier
     * videos.
     */
    private int targetHeight = 720;
    private int targetWidth = 640;
    private int targetBitrate = 2000000;
    private int maxBitrate = 3000000;

    public static void setApplication(AppComponent application) {
        PostPublishManager.application = application;
    }

    public static PostPublishManager getInstance() {
        if (instance == null) {
            instance = new PostPublishManager();
        }

        return instance;
    }

    /**
     * Still depends on setApplication having run first, since it reads the static application.
     */
    public PostPublishManager() {
        executor = Executors.newSingleThreadExecutor();
        operations = new ArrayList<>();
        context = application.getApplicationContext();
    }

    /**
     * Returns a snapshot copy, so changes to the returned list do not affect the queue.
     */
    public List<PostOperation> getOperations() {
        return new ArrayList<>(operations);
    }

    /**
     * Runs on the caller's thread, not the executor. It cancels active compression, persists the
     * queue, then empties it in memory. Callbacks for these operations that reach the executor
     * afterwards fail their containsOperation checks and do nothing.
     */
    public void onBeforeClose(long lastOpenTime) {
        DebugLog.logInfo("PostPublishManager", "on before close");
        try {
            CompressManager compressManager = CompressManager.getInstance();
            compressManager.cancel();

            saveOperations();

            operations.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the persisted queue on the caller's thread and publishes its size, then lets the
     * executor resume scheduling.
     */
    public void onAfterOpen(long lastCloseTime) {
        DebugLog.logInfo("PostPublishManager", "on after open");

        restoreOperations();
        notifyCountChanged();

        resumeUnfinished();
    }

    /**
     * Turns every failed operation back into a waiting one, then lets scheduleNext start the first
     * waiting entry if nothing is running.
     */
    public void resumeUnfinished() {
        postTask(new Runnable() {
            @Override
            public void run() {
                for (PostOperation op : operations) {
                    if (op.processState == 2) {
                        op.processState = 0;
                    }
                }
                scheduleNext();
            }
        });
    }

    /**
     * Cancels compression and saves the queue without removing anything. If the compressor reports
     * the cancel through onCancel, the running video is marked failed with sub state 5.
     */
    public void stopPublishing() {

        postTask(new Runnable() {
            @Override
            public void run() {
                CompressManager compressManager = CompressManager.getInstance();
                compressManager.cancel();

                saveOperations();
            }
        });
    }

    /**
     * The append, count update and scheduling run on the executor, so the new operation starts at
     * once only when no other operation is in state 1.
     */
    public void addOperation(PostOperation operation) {
        DebugLog.logInfo("PostPublishManager", "append " + operation.uuid + "[isVideo "+operation.isVideo + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                operations.add(operation);
                notifyCountChanged();

                scheduleNext();
            }
        });
    }

    /**
     * Only waiting (0) or failed (2) operations can be deleted; others are ignored. The state is
     * checked on the caller's thread, and the queued task checks membership again, so a repeated
     * delete does nothing.
     */
    public void deleteOperation(final PostOperation operation) {
        if (operation.processState == 0 ||
                operation.processState == 2) {

            DebugLog.logInfo("PostPublishManager", "[" + operation + "]delete operation");
            postTask(new Runnable() {
                @Override
                public void run() {
                    if (!containsOperation(operation)) {
                        return;
                    }

                    // Clears chunked-upload segments stored under the operation's uuid.
                    ChunkedFileUploader.deleteSegment(application.getApplicationContext(), operation.uuid);

                    operations.remove(operation);

                    saveOperations();
                    notifyCountChanged();

                    scheduleNext();
                }
            });
        }
    }

    /**
     * Only failed operations are reset to waiting. The reset operation starts when it is the
     * earliest waiting entry and nothing else is running.
     */
    public void retryOperation(final PostOperation operation) {
        if (!operations.contains(operation)) {
            return;
        }

        if (operation.getProcessState() == 2) {

            DebugLog.logInfo("PostPublishManager", "[" + operation + "]retry operation");

            postTask(new Runnable() {
                @Override
                public void run() {
                    if (!containsOperation(operation)) {
                        return;
                    }
                    setProcessState(operation, 0);

                    scheduleNext();
                }
            });
        }
    }

    /**
     * Accepts states 0, 2 and 3 and ignores the rest, so a running or published operation is never
     * restarted here.
     */
    private void startOperation(final PostOperation operation) {

        if (!containsOperation(operation)) {
            return;
        }

        if (operation.processState == 0
                || operation.processState == 3
                || operation.processState == 2) {

            currentOperation = operation;
            operation.recordStartAction();

            processOperation(operation);
        }
    }

    private void notifyCountChanged() {
        countData.postValue(operations.size());
    }

    private boolean containsOperation(PostOperation operation) {
        if (operations.contains(operation)) {
            return true;
        }

        return false;
    }

    /**
     * If execute throws, for example RejectedExecutionException, the task is dropped and
     * currentOperation is marked failed with sub state 99 on the calling thread. That call returns
     * early when currentOperation is null or no longer queued.
     */
    private void postTask(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
            markFailedWithMessage(currentOperation, 99,
                    e.getMessage());
        }
    }

    /**
     * Re-entered after every upload. For a post with two images, the first call compresses and
     * uploads image 1, and onUploaded calls back here. The next call handles image 2, and the
     * third call finds no next content and publishes.
     */
    private void processOperation(final PostOperation operation) {

        if (!containsOperation(operation)) {
            return;
        }

        setProcessState(operation, 1);

        if (!operation.hasNextContent()) {
            publishPost(operation);
            return;
        }

        // When the next file already has a compressed result recorded, compression and the config
        // fetch are skipped.
        if (operation.isNextContentCompressed()) {
            uploadContent(operation);
            return;
        }

        fetchConfig(operation);
    }

    /**
     * Fetches config on the RxJava io scheduler for every file, images included, and hands the
     * result back to the executor. On error it passes null, so compression still proceeds with the
     * settings selected earlier.
     */
    private void fetchConfig(final PostOperation operation) {
        ConfigRepository.getInstance(context).getScaledConfig()
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((response) -> {
                    postTask(() -> onConfigLoaded(operation, response));
                }, (error) -> {
                    printError(error);
                    postTask(() -> onConfigLoaded(operation, null));
                });
    }

    /**
     * Only a response with code 0 and a non-empty compression list changes videoCompress. Any
     * other outcome leaves the previous selection in place.
     */
    private void onConfigLoaded(final PostOperation operation, ApiResponse response) {
        if (response != null && response.getCode() == 0
                && response.getData() != null
                && ((Config) response.getData()).videocompresslist != null
                && !((Config) response.getData()).videocompresslist.isEmpty()) {

            selectVideoCompress(((Config) response.getData()).videocompresslist);
        }

        prepareContent(operation);
    }

    private static void printError(Throwable error) {
        error.printStackTrace();
    }

    /**
     * Maps the session role to a level. A role level of 0 with at least 1000 fans becomes 2, any
     * positive role level becomes 1, and no session or role gives 0. For example, level 3 maps to
     * 1, and level 0 with 1500 fans maps to 2.
     */
    private void selectVideoCompress(List<VideoCompress> videoCompressList) {
        if (videoCompressList == null || videoCompressList.isEmpty()) {
            return;
        }

        AppComponent application = (AppComponent) context.getApplicationContext();
        RoleSession roleSession = application.getUserStore().getSession();
        int viplevel = 0;
        if (roleSession != null && roleSession.role != null) {
            viplevel = roleSession.role.viplevel;
            if (viplevel == 0 && roleSession.role.fanscount >= 1000) {
                viplevel = 2;
            } else if (viplevel > 0) {
                viplevel = 1;
            }
        }

        // The first non-null entry with a matching level wins. If no entry matches, videoCompress
        // keeps its previous value.
        for (VideoCompress v : videoCompressList) {
            if (v == null) {
                continue;
            }

            if (v.viplevel == viplevel) {
                videoCompress = v;
                break;
            }
        }
    }

    /**
     * Creates a directory per operation under public external storage, named by package and uuid.
     * The path is stored in cachePath so later files and deleteCacheDir reuse it. A failed mkdirs
     * is only logged, and a stored path whose directory vanished is recreated.
     */
    private String ensureCachePath(PostOperation operation) {
        String path;
        if (TextUtils.isEmpty(operation.cachePath)) {
            path = Environment.getExternalStoragePublicDirectory("/" +
                    context.getPackageName() + "/PostCache").getAbsolutePath();
            path = path + "/" + operation.uuid;
            File cacheDir = new File(path);
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                DebugLog.logInfo("PostPublishManager", "create cache" + path + " fail!");
            }
            operation.cachePath = path;
            DebugLog.logInfo("PostPublishManager", "set cache path for operation " + operation.uuid);
        } else {
            path = operation.cachePath;
            File file = new File(path);
            if (!file.exists()) {
                DebugLog.logEvent("PostPublishManager", "cache path " + path + " not exist!!! "
                        + "there must be a mistake! recreate it!");
                file.mkdirs();
            }
        }

        return path;
    }

    /**
     * Keeps only the part after the last '/'. For example, "/sdcard/DCIM/a.mp4" becomes the cache
     * directory plus "/a.mp4".
     */
    private String buildCachePath(PostOperation operation, String src) {
        int index = src.lastIndexOf('/');
        if (index != -1) {
            src = src.substring(index + 1);
        }

        String path = ensureCachePath(operation);
        path += "/" + src;
        return path;
    }

    private void prepareContent(final PostOperation operation) {
        if (!containsOperation(operation)) {
            return;
        }

        // Sub state 1 is set before the source is checked, so a missing source or a directory
        // fails with sub state 3 right after it.
        updateState(operation, 1, 1); // sub state 1 --> compress
        String srcPath = operation.getNextContentPath();
        final File src = new File(srcPath);
        if (!src.exists() || src.isDirectory()) {
            markFailed(operation, 3);
            return;
        }

        if (operation.isVideo) {
            String destPath = buildCachePath(operation, srcPath);
            // The compressor calls these methods on its own thread, and each one re-posts its work
            // to the executor.
            CompressListener listener = new CompressListener() {
                @Override
                public void onStart() {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            updateState(operation, 1, 1); // --> compress
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            markFailed(operation, 2);
                        }
                    });
                }

                @Override
                public void onSuccess(final CompressResult result) {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            final String onSuccessOutputPath;
                            // The file at destPath is used only when compression took place.
                            // Otherwise the original file is uploaded.
                            if (result.compressed) {
                                onSuccessOutputPath = destPath;
                                onVideoCompressResult(result);
                            } else {
                                onSuccessOutputPath = srcPath;
                            }

                            onCompressDone(operation, onSuccessOutputPath);
                        }
                    });
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public void onCancel() {
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            markFailedWithMessage(operation, 5, "");
                        }
                    });
                }
            };

            // A failure while reading metadata, such as an unreadable file or a non-numeric value,
            // fails the operation with sub state 2 before compression starts.
            try {
                readVideoMetadata(srcPath);
            } catch (RuntimeException e) {
                e.printStackTrace();
                markFailed(operation, 2);
                return;
            }

            // Filled from the target fields as readVideoMetadata left them. The defaults of 720,
            // 640, 2,000,000 and 3,000,000 apply when no config entry is selected and no earlier
            // video changed them.
            CompressRequest request = new CompressRequest();
            request.inputPath = srcPath;
            request.outputPath = destPath;
            request.quality = targetBitrate;
            request.height = targetWidth;
            request.width = targetHeight;
            request.maxSize = maxBitrate;
            request.listener = listener;

            CompressManager manager = CompressManager.getInstance();
            manager.compress(request);
        } else {
            // Case-insensitive extension check; index > 0 keeps a bare ".gif" name from matching.
            // GIF files are uploaded unchanged.
            int index = srcPath.lastIndexOf('.');
            if (index > 0
                    && srcPath.substring(index).toLowerCase().equals(".gif")) {
                onCompressDone(operation, srcPath);
                return;
            }

            // Luban compresses the image into the cache directory on the io scheduler, and the
            // path of the first output file is used. Any exception reaches onError and fails the
            // operation with sub state 2.
            io.reactivex.Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() {
                    return compressImage();
                }

                public String compressImage() {
                    return com.luck.picture.lib.compress.Luban.with(context)
                            .setTargetDir(ensureCachePath(operation))
                            .ignoreBy(100)
                            .load(srcPath)
                            .get()
                            .get(0)
                            .getAbsolutePath();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        public void onNext(final String dst) {
                            postTask(new Runnable() {
                                @Override
                                public void run() {
                                    onCompressDone(operation, dst);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();

                            postTask(new Runnable() {
                                @Override
                                public void run() {
                                    markFailed(operation, 2);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Acts only when a config entry is selected and the file's MIME type is video/mp4. It sets
     * targetHeight and maxBitrate from the entry's origin values, then applies the size and
     * bitrate rules. The retriever is released on every path, and runtime exceptions are rethrown
     * to prepareContent.
     */
    private void readVideoMetadata(String file) {
        if (videoCompress == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);

            String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (!TextUtils.isEmpty(mime) && mime.toLowerCase().equals("video/mp4")) {
                int width = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                int height = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                // Shorter side of the frame; for example, 1080x1920 gives 1080.
                int minRes = width > height ? height : width;
                int bitrate = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);

                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

                targetHeight = videoCompress.originresolution;
                maxBitrate = videoCompress.originbitrate;

                applyCompressionSettings(minRes, bitrate);
            } else {
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        } catch (RuntimeException e) {
            try { retriever.release(); } catch (java.io.IOException ex) { ex.printStackTrace(); }
            throw e;
        }
    }

    /**
     * True when the shorter side or the bitrate exceeds the entry's origin limits; false when no
     * entry is selected.
     */
    private boolean needsCompression(int minRes, int bitrate) {
        if (videoCompress == null) {
            return false;
        }

        return minRes > videoCompress.originresolution ||
                bitrate > videoCompress.originbitrate;
    }

    /**
     * With origin limits 720 and 3,000,000, compressresolution 540 and bitrate 2,000,000: a
     * 1080x1920 video at 8,000,000 gets width target 540 and bitrate 2,000,000. A 480x640 video at
     * 5,000,000 gets 480 and 2,000,000. When no compression is needed, the targets stay unchanged.
     */
    private void applyCompressionSettings(int minRes, int bitrate) {
        if (needsCompression(minRes, bitrate)) {
            if (minRes < videoCompress.originresolution || videoCompress.originresolution == 0) {
                targetWidth = minRes;
            } else {
                targetWidth = videoCompress.compressresolution;
            }

            // A bitrate within the limit, or a limit of zero or less, keeps the source bitrate.
            if (bitrate <= videoCompress.originbitrate || videoCompress.originbitrate <= 0) {
                targetBitrate = bitrate;
            } else {
                targetBitrate = videoCompress.bitrate;
            }
        }
    }

    /**
     * Returns 0 when the key is absent. A non-numeric value throws NumberFormatException, which
     * readVideoMetadata rethrows.
     */
    private Integer extractIntMetadata(MediaMetadataRetriever retriever, int key) {
        String heightString = retriever.extractMetadata(key);
        if (heightString == null) {
            return 0;
        }

        return Integer.valueOf(heightString);
    }

    /**
     * Records the output path as this file's compressed result, then uploads that path.
     */
    private void onCompressDone(PostOperation operation, String dst) {
        if (!containsOperation(operation)) {
            return;
        }

        operation.appendCompressResult(dst);
        uploadContent(operation);
    }

    /**
     * Uploads the compressed path recorded last. Videos go through the chunked uploader, keyed by
     * uuid and reporting progress; images use a single upload.
     */
    private void uploadContent(final PostOperation operation) {
        if (!containsOperation(operation)) {
            return;
        }

        updateState(operation, 1, 2); // --> upload

        String src = operation.getNextCompressedContentPath();
        final File srcFile = new File(src);
        if (!srcFile.exists() || srcFile.isDirectory()) {
            markFailed(operation, 3);
            return;
        }

        FileUploader uploader = application.getFileUploader();
        io.reactivex.Observable<ApiResponse<MediaUploadResult>> upload;
        if (operation.isVideo) {
            upload = ChunkedFileUploader.startUpload(application.getApplicationContext(), operation.uuid,
                    src, "video/*", new UploadProgressListener(operation));
        } else {
            upload = uploader.uploadImage(srcFile);
        }

        upload
                .compose(RxTransformers.<MediaUploadResult>unwrapResponse(false))
                .subscribe(new BaseObserver<MediaUploadResult>() {
                    @Override
                    public void onNext(MediaUploadResult result) {
                        postTask(new Runnable() {
                            @Override
                            public void run() {
                                // For videos, the main entry is the video URL and the thumbnail is
                                // the image URL, both with the result's dimensions. For images,
                                // the main entry is the image and the thumbnail uses the separate
                                // thumbnail fields.
                                if (result != null) {
                                    UrlImgInfo imgInfo = new UrlImgInfo();
                                    imgInfo.height = result.height;
                                    imgInfo.width = result.width;
                                    imgInfo.stringUrl = result.imagepath;

                                    UrlImgInfo thumbnail;
                                    if (operation.isVideo) {
                                        UrlImgInfo video = new UrlImgInfo();
                                        video.height = result.height;
                                        video.width = result.width;
                                        video.stringUrl = result.videopath;

                                        thumbnail = imgInfo;
                                        imgInfo = video;
                                    } else {
                                        thumbnail = new UrlImgInfo();
                                        thumbnail.height = result.thumbnailheight;
                                        thumbnail.width = result.thumbnailwidth;
                                        thumbnail.stringUrl = result.thumbnailpath;
                                    }

                                    onUploaded(operation, imgInfo, thumbnail);
                                }
                            }
                        });

                    }

                    // Any upload error fails the operation with sub state 1, and
                    // markFailedWithMessage shows a non-empty message through EventBus.
                    @Override
                    public void onError(Throwable e) {
                        postTask(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                markFailedWithMessage(operation, 1,
                                        e.getMessage());
                            }
                        });
                    }
                });
    }

    /**
     * Stores the uploaded URLs, then loops back to processOperation for the next file or for
     * publishing.
     */
    private void onUploaded(PostOperation operation, UrlImgInfo big, UrlImgInfo thumbnail) {
        if (!containsOperation(operation)) {
            return;
        }

        operation.appendUploadResult(big, thumbnail);
        processOperation(operation);

    }

    private void publishPost(final PostOperation operation) {
        if (!containsOperation(operation)) {
            return;
        }

        // Logs a count of 1 under one category and label; the request, success and failure each
        // use their own metric name.
        AnalyticsLogger.logEvent(context, "接口统计", "发帖接口", "总请求数", 1L);

        updateState(operation, 1, 3); // --> publish post

        CacheRegistry.getPrimaryItem()
                .publishPost(operation.getPublishPostParam())
                .compose(RxTransformers.<PostIdParam>unwrapResponse(false))
                .subscribe(new BaseObserver<PostIdParam>() {
                    @Override
                    public void onNext(final PostIdParam param) {
                        AnalyticsLogger.logEvent(context, "接口统计", "发帖接口", "接口处理成功数", 1L);
                        postTask(new Runnable() {
                            @Override
                            public void run() {
                                onPublishSuccess(operation, param.postid);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        AnalyticsLogger.logEvent(context, "接口统计", "发帖接口", "接口处理失败数", 1L);
                        postTask(new Runnable() {
                            @Override
                            public void run() {

                                // Server code 1001 schedules another publish after 2 seconds and
                                // leaves the operation running. This repeats on every 1001, and
                                // any other error fails it with sub state 4.
                                if (e instanceof RxTransformers.ApiException) {
                                    ApiResponse response =
                                            ((RxTransformers.ApiException) e).result;
                                    if (response.getCode() == 1001) {
                                        DebugLog.logInfo("PostPublishManager", "publish too frequent, will retry later");

                                        retryPublishLater(operation);
                                        return;
                                    }
                                }

                                markFailedWithMessage(operation,
                                        4, e.getMessage());
                            }
                        });
                    }
                });
    }

    /**
     * Works only as a timer: the shared instance is emitted after a 2-second delay, which RxJava
     * runs on its computation scheduler. Publishing is then re-posted to the executor.
     */
    private void retryPublishLater(PostOperation operation) {
        io.reactivex.Observable.fromCallable(() -> getEmptyValue())
                .delay(2L, TimeUnit.SECONDS)
                .subscribe(new BaseObserver<SharedInstance>() {
                    @Override
                    public void onNext(SharedInstance value) {
                        postTask(new Runnable() {
                            @Override
                            public void run() {
                                publishPost(operation);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        postTask(new Runnable() {
                            @Override
                            public void run() {
                                markFailedWithMessage(operation,
                                        4, e.getMessage());
                            }
                        });
                    }
                });
    }

    private static SharedInstance getEmptyValue() {
        return SharedInstance.instance;
    }

    /**
     * Setting state 4 saves the queue while it still holds this operation, so the stored copy says
     * published until the next save. restoreOperations drops state 4 entries, so a restart in
     * between does not publish the post again.
     */
    private void onPublishSuccess(PostOperation operation, long postId) {
        if (!containsOperation(operation)) {
            return;
        }

        DebugLog.logInfo("PostPublishManager", "on success "
                + operation.cachePath + "[isVideo "+operation.isVideo+"]");

        setProcessState(operation, 4);

        operation.recordSuccessAction();

        EventBus.getDefault().post(FlaggedValue.simple());

        ChunkedFileUploader.deleteSegment(application.getApplicationContext(), operation.uuid);

        operations.remove(operation);

        deleteCacheDir(operation);

        notifyCountChanged();

        scheduleNext();
    }

    /**
     * cachePath is cleared only when the directory existed and was a directory.
     */
    private void deleteCacheDir(PostOperation operation) {

        if (TextUtils.isEmpty(operation.cachePath)) {
            return;
        }

        File cacheDir = new File(operation.cachePath);
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            deleteRecursively(cacheDir);
            operation.cachePath = "";
        }
    }

    /**
     * Deletes depth-first, files and subdirectories before the directory itself, because
     * File.delete does not remove a non-empty directory.
     */
    private void deleteRecursively(File dir) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                deleteRecursively(f);
            } else {
                f.delete();
            }
        }
        dir.delete();
    }

    private void markFailed(final PostOperation operation, int subState) {
        markFailedWithMessage(operation, subState, null);
    }

    /**
     * The failed operation stays queued until it is retried or deleted. errorDescription is set
     * after updateState clears it. scheduleNext then lets the next waiting operation start, since
     * this one is no longer in state 1.
     */
    private void markFailedWithMessage(final PostOperation operation,
                                       int subState, final String message) {

        if (!containsOperation(operation)) {
            return;
        }

        DebugLog.logInfo("PostPublishManager", "Fail[" + operation + "]: " + message);
        updateState(operation, 2, subState);

        operation.recordFailAction(message);
        if (!TextUtils.isEmpty(message)) {
            EventBus.getDefault().post(FlaggedValue.withText(message));
            operation.errorDescription = message;
        } else {
            operation.errorDescription = null;
        }

        scheduleNext();
    }

    private void setProcessState(PostOperation operation, int state) {
        updateState(operation, state, 0);
    }

    /**
     * Every change rewrites the whole persisted queue and clears errorDescription. The null guard
     * covers calls where no operation is given.
     */
    private void updateState(PostOperation operation, int state,
                             int subState) {

        if (operation == null) {
            return;
        }

        DebugLog.logInfo("PostPublishManager", "["+operation.uuid+"]change state "
                + " to " + state + " substate " + subState + " cache path " + operation.cachePath);

        operation.processState = state;
        operation.processSubState = subState;

        operation.errorDescription = null;

        saveOperations();

        stateData.postValue(operation);
    }

    /**
     * For a queue of failed, waiting A, running B and waiting C, op becomes A but B is running, so
     * nothing starts. Once B finishes, A starts.
     */
    private void scheduleNext() {
        DebugLog.logInfo("PostPublishManager", "try to schedule");

        boolean someoneGoing = false;
        PostOperation op = null;
        for (PostOperation pop : operations) {
            // The continue skips the running check only for the chosen entry, which is in state 0
            // anyway.
            if (pop.processState == 0 && op == null) {
                op = pop;
                continue;
            }

            if (pop.processState == 1) {
                someoneGoing = true;
            }
        }

        if (!someoneGoing && op != null) {
            startOperation(op);
        }
    }

    /**
     * Stores the whole queue as JSON under one fixed key. Exceptions are only printed, so state
     * changes continue even when saving fails.
     */
    private void saveOperations() {
        try {
            ArrayList<PostOperation> list = new ArrayList<>(operations);

            Gson gson = new Gson();
            String json = gson.toJson(list);
            if (json == null) {
                json = "[]";
            }

            UserRecordEntity record = new UserRecordEntity();
            record.recordKey = "BackgroundPostOperation";
            record.recordValue = json;

            application.getDatabase().getUserDb().userRecordDao().insert(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only entries that have a publish parameter, a non-zero content count and a state other
     * than 4. Each kept entry is reset to waiting, so one saved mid-upload in state 1 runs again
     * from processOperation. A JSON parse failure leaves the queue empty.
     */
    private void restoreOperations() {

        try {
            operations.clear();

            UserRecordEntity record = application.getDatabase().getUserDb().userRecordDao()
                    .get("BackgroundPostOperation");
            if (record != null && record.recordValue != null) {
                List<PostOperation> list = null;

                try {
                    Type type = new TypeToken<List<PostOperation>>() {}.getType();
                    list = new Gson().fromJson(record.recordValue, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<PostOperation> filtered = new ArrayList<>();
                if (list != null) {
                    for (PostOperation op : list) {
                        if (op.getPublishPostParam() != null
                                && op.getContentNumber() != 0
                                && op.processState != 4) {

                            op.processState = 0;
                            filtered.add(op);
                        }
                    }

                    operations.addAll(filtered);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVideoCompressResult(CompressResult result) {
    }

    /**
     * Receives progress from the chunked uploader and re-posts each update to the executor.
     */
    private class UploadProgressListener implements ProgressTracker.ProgressListener {

        private PostOperation operation;
        UploadProgressListener(PostOperation operation) {
            this.operation = operation;
        }

        @Override
        public void onProgress(long speed, long speed1, long total) {
            // The second argument is passed as progress and the third as total.
            postTask(() -> updateUploadProgress(speed, total, speed1));
        }

        /**
         * Ignores updates unless the operation is running with sub state 2, the upload step. A
         * progress of 3,500,000 out of 10,000,000 gives 35 percent. Long math keeps progress * 100
         * from overflowing, and a total of 0 leaves the percent unchanged.
         */
        private void updateUploadProgress(long speed, long total, long progress) {
            if (operation.getProcessState() != 1
                    || operation.getProcessSubState() != 2) {

                return;
            }

            operation.uploadBitrate = speed;
            if (total != 0) {
                int percent = (int) (progress * 100 / total);
                percent = percent > 100 ? 100 : percent;

                operation.uploadPercent = percent;
            }

            progressData.postValue(operation);
        }
    }

}
