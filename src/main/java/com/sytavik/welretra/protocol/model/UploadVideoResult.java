/*
 * Response from a video upload, holding two link strings.
 */
package com.sytavik.welretra.protocol.model;

public class UploadVideoResult {
    public String video;//用户上传的视频链接
    public String thumbnails;//用户上传视频的封面图链接
	

}
