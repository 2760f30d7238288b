/*
 * Plain holder for a source URL and the local file path to write to.
 */
package com.sytavik.welretra.download;

public class DownloadRequest {

    public String url;

    /**
     * 下载到文件的路径
     */
    public String path;
}
