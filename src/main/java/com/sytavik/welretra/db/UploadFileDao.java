/*
 * Declares segment lookup by md5 and segment key, and deletion by md5.
 */
package com.sytavik.welretra.db;

public abstract class UploadFileDao implements BaseDao<UploadFileSegment> {
    public abstract UploadFileSegment getUploadFileSegment(String md5, String segmentKey);

    public abstract void delete(String md5);
}
