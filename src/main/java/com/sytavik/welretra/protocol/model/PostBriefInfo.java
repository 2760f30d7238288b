package com.sytavik.welretra.protocol.model;

/**
 * Holds just the post id and the poster's user id.
 */
public class PostBriefInfo {
    public long postid;
    public long posteruserid;

    public PostBriefInfo() {
    }

    public PostBriefInfo(long postid, long posteruserid) {
        this.posteruserid = posteruserid;
        this.postid = postid;
    }
}
