/*
 * Stand-in for the Hyphenate IM client (com.hyphenate), not the real SDK: the members that the
 * app's code calls, backed by the in-process IM replacement server (stubs im.ImServer).
 */
package com.hyphenate.chat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file, voice or video: the sender's local file goes to the IM server on send (remote url);
 * the receiver's copy is downloaded to the local url (voice at once, others on downloadAttachment).
 */
public class EMFileMessageBody extends EMMessageBody {
    String fileName, localUrl, remoteUrl, thumbnailLocal, thumbnailRemote;
    long fileSize;
    int length;
    boolean downloaded;

    EMFileMessageBody(JSONObject json) {
        fileName = json.optString("filename");
        remoteUrl = json.optString("url", null);
        localUrl = json.optString("local", null);
        thumbnailRemote = json.optString("thumb", null);
        thumbnailLocal = json.optString("thumblocal", null);
        fileSize = json.optLong("size");
        length = json.optInt("length");
        downloaded = json.optBoolean("downloaded");
    }

    EMFileMessageBody(File file) {
        fileName = file.getName();
        localUrl = file.getAbsolutePath();
        fileSize = file.length();
        downloaded = true;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** Seconds, for voice and video. */
    public int getLength() {
        return length;
    }

    public String getThumbnailUrl() {
        return thumbnailRemote;
    }

    public String getLocalThumb() {
        return thumbnailLocal;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("filename", fileName).put("url", remoteUrl).put("local", localUrl)
                .put("thumb", thumbnailRemote).put("thumblocal", thumbnailLocal).put("size", fileSize)
                .put("length", length).put("downloaded", downloaded);
    }
}
