/*
 * Tracks one background publishing job for either a single video or a list of images, from local
 * paths through compression, upload and publishing. Work advances by processingIndex over three
 * parallel lists: contentPathList for inputs, compressedContentList for compressed outputs, and
 * the source and thumbnail URL lists inside publishPostParam for upload results. For the item at
 * the current index, callers append a compress result and then an upload result.
 * appendUploadResult moves the index on, and hasNextContent reports whether any work is left. The
 * state, substate, timing and progress fields describe the job to observers.
 */
package com.welretra.radella.background;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.protocol.model.UrlImgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PostOperation {
    /**
     * Coarse job state stored in processState; processSubState refines the processing step with
     * the SUBSTATE values below.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_PROCESSING = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_FINISH = 4;

    public static final int SUBSTATE_NONE = 0;
    public static final int SUBSTATE_COMPRESSING = 1;
    public static final int SUBSTATE_UPLOADING = 2;
    public static final int SUBSTATE_PUBLISHING = 3;

    public static final int FAIL_UPLOAD = 1;
    public static final int FAIL_COMPRESS = 2;
    public static final int FAIL_FILE_NOT_EXIST = 3;
    public static final int FAIL_PUBLISHING = 4;
    public static final int FAIL_CANCEL = 5;
    public static final int FAIL_UNKNOWN = 99;

    protected List<String> contentPathList = new ArrayList<>();
    protected int processingIndex = 0;

    protected boolean isVideo;

    @com.google.gson.annotations.Expose
    protected int processState = STATE_WAITING;
    @com.google.gson.annotations.Expose
    protected int processSubState = SUBSTATE_NONE;
    protected List<String> compressedContentList = new ArrayList<>();

    protected String cachePath;
    protected long videoSize = 0; //video size (MB)
    public boolean useHighVideoQuality = false;
    private PublishPostParam publishPostParam;

    @com.google.gson.annotations.Expose
    public String errorDescription;
    @com.google.gson.annotations.Expose
    private int processedCount = 0;
    @com.google.gson.annotations.Expose
    private long startTime = System.currentTimeMillis();
    @com.google.gson.annotations.Expose
    private long endTime = System.currentTimeMillis();
    @com.google.gson.annotations.Expose
    public long uploadBitrate;
    @com.google.gson.annotations.Expose
    public int uploadPercent;
    @com.google.gson.annotations.Expose
    private boolean isCleanStart = false;

    protected String uuid = UUID.randomUUID().toString();

    public static Object BITRATE_UPDATE = new Object();

    /**
     * Private, so instances come only from getVideoOperation or getImageOperation, which set the
     * type, the inputs and the empty upload lists that later methods rely on.
     */
    private PostOperation() {

    }

    public int getProcessingIndex() {
        return processingIndex;
    }

    public int getProcessState() {
        return processState;
    }

    public int getProcessSubState() {
        return processSubState;
    }

    protected List<String> getContentPathList() {
        return contentPathList;
    }

    public int getContentNumber() {
        return contentPathList.size();
    }

    public String getFirstContent() {
        if (contentPathList.size() != 0) {
            return contentPathList.get(0);
        }
        return null;
    }

    /**
     * Uses the passed param object itself and replaces its source and thumbnail URL lists with
     * empty ones, so upload results collect on the caller's object and any earlier entries are
     * dropped. The video size is read from disk here, before any compression.
     */
    public static PostOperation getVideoOperation(String path, PublishPostParam param) {
        PostOperation operation = new PostOperation();
        operation.isVideo = true;
        operation.recordVideoSize(path);
        operation.contentPathList.add(path);
        operation.publishPostParam = param;
        operation.publishPostParam.sourceimgurllist = new ArrayList<>();
        operation.publishPostParam.thumbimgurllist = new ArrayList<>();
        return operation;
    }

    public static PostOperation getImageOperation(List<String> pathList, PublishPostParam param) {
        PostOperation operation = new PostOperation();
        operation.isVideo = false;
        operation.contentPathList.addAll(pathList);
        operation.publishPostParam = param;
        operation.publishPostParam.sourceimgurllist = new ArrayList<>();
        operation.publishPostParam.thumbimgurllist = new ArrayList<>();
        return operation;
    }

    public PublishPostParam getPublishPostParam() {
        return publishPostParam;
    }

    public boolean isVideo() {
        return isVideo;
    }

    protected String getNextContentPath() {
        if (contentPathList != null && processingIndex >= 0 && processingIndex < contentPathList.size()) {
            return contentPathList.get(processingIndex);
        }
        return null;
    }

    protected String getNextCompressedContentPath() {
        if (compressedContentList != null && processingIndex >= 0 && processingIndex < compressedContentList.size()) {
            return compressedContentList.get(processingIndex);
        }
        return null;
    }

    /**
     * An index past the end, which includes any empty list, means no work is left. At the last
     * index the job is done only once that item is both compressed and uploaded, because
     * appendUploadResult stops advancing there; with three items, index 2 and three entries in
     * both lists gives false.
     */
    protected boolean hasNextContent() {
        if (processingIndex >= contentPathList.size()) {
            return false;
        } else if (processingIndex == contentPathList.size() - 1) {
            return !(isNextContentCompressed() && isNextContentUploaded());
        } else {
            return true;
        }
    }

    /**
     * Both checks compare list length with the index, so they assume results are appended strictly
     * in content order.
     */
    protected boolean isNextContentCompressed() {
        return processingIndex >= 0 && compressedContentList.size() > processingIndex;
    }

    protected boolean isNextContentUploaded() {
        return processingIndex >= 0 && publishPostParam.sourceimgurllist.size() > processingIndex;
    }

    protected void appendCompressResult(String compressedPath) {
        compressedContentList.add(compressedPath);
    }

    protected void appendUploadResult(UrlImgInfo sourceInfo, UrlImgInfo thumbInfo) {
        publishPostParam.sourceimgurllist.add(sourceInfo);
        publishPostParam.thumbimgurllist.add(thumbInfo);
        // The index stops at the last item instead of running past the list, which is why
        // hasNextContent checks the last item's lists rather than the index.
        if (processingIndex < contentPathList.size() - 1) {
            processingIndex++;
        }
        processedCount++;
    }

    protected void recordVideoSize(String videoPath) {
        File file = new File(videoPath);
        // Integer division truncates to whole megabytes, so a 3.9 MB file records 3, and anything
        // under 1 MB, including a missing file whose length is 0, records 0 before the clamp
        // below.
        videoSize = file.length()/1024/1024;
        if (videoSize == 0) {
            videoSize = 1; // min value: 1MB
        }
    }

    /**
     * A start counts as clean only when neither compression nor upload results exist yet; a
     * resumed job leaves isCleanStart false.
     */
    protected void recordStartAction() {
        processedCount = 0;
        startTime = System.currentTimeMillis();
        if (publishPostParam.sourceimgurllist.size() == 0 && compressedContentList.size() == 0) {
            isCleanStart = true;
        } else {
            isCleanStart = false;
        }
    }

    /**
     * Returns 0 for image jobs and also when a compressed file is listed but missing. Otherwise it
     * returns the compressed file's size in whole MB with a minimum of 1, falling back to the
     * original videoSize before compression has produced anything.
     */
    protected long getCompressedVideoSize() {
        if (!isVideo) {
            return 0;
        }
        if (compressedContentList.size() != 0) {
            File file = new File(compressedContentList.get(0));
            long size = 0;
            if (file.exists()) {
                size = file.length()/1024/1024;
                size = (size > 0? size: 1);
            }
            return size;
        }
        return videoSize;
    }

    protected void recordSuccessAction() {
        endTime = System.currentTimeMillis();
        long sendTime = (endTime - startTime)/1000;
        AnalyticsLogger.logEvent(null, "发帖成功", "", "", 1L);
    }

    protected void recordFailAction(String description) {
        AnalyticsLogger.logEvent(null, "发帖失败", "", "", 1L);
    }
}
