/*
 * Holds one row of the UploadFileSegment table and builds new rows. defaultSegment fills a fresh
 * segment for a file with its absolute path, its current length, the default upload size, signing
 * values from FileUploader.SignUtil and index 0. copy duplicates every field into a new object.
 */
package com.sytavik.welretra.db;

import android.util.Pair;

import com.sytavik.welretra.api.FileUploader;

import java.io.File;

public class UploadFileSegment {

    /**
     * 2 * 1024 * 1024 = 2097152 bytes, that is 2 MiB.
     */
    public static final int DEFAULT_UPLOAD_SIZE = 2 * 1024 * 1024;

    public String operationId;
    public String filePath;

    public long fileSize;

    public int uploadSize;

    public String uploadId;

    public String uploadSign;
    public int uploadIndex;

    public UploadFileSegment copy() {
        UploadFileSegment segment = new UploadFileSegment();
        segment.operationId = this.operationId;
        segment.filePath = this.filePath;
        segment.fileSize = this.fileSize;
        segment.uploadSize = this.uploadSize;
        segment.uploadId = this.uploadId;
        segment.uploadSign = this.uploadSign;
        segment.uploadIndex = this.uploadIndex;
        return segment;
    }

    public static UploadFileSegment defaultSegment(String operationId, File file) {
        UploadFileSegment segment = new UploadFileSegment();
        segment.operationId = operationId;
        segment.filePath = file.getAbsolutePath();
        segment.fileSize = file.length();
        segment.uploadSize = UploadFileSegment.DEFAULT_UPLOAD_SIZE;
        // When generateSign returns null, uploadId and uploadSign both fall back to the string
        // "0".
        Pair<String, String> signInfo = FileUploader.SignUtil.generateSign();
        segment.uploadId = signInfo != null ? signInfo.first : "0";
        segment.uploadSign = signInfo != null ? signInfo.second : "0";
        segment.uploadIndex = 0;
        return segment;
    }
}
