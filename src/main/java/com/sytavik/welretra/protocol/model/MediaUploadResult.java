/*
 * Upload result giving image, thumbnail and video paths, with width and height for both the media
 * and its thumbnail.
 */
package com.sytavik.welretra.protocol.model;

public class MediaUploadResult {

    public String imagepath;
    public String thumbnailpath;//视频的缩略图地址
    public String videopath;
    public int width;
    public int height;
    public int thumbnailwidth;
    public int thumbnailheight;
}
