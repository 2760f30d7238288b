/*
 * Request parameter carrying a single post id.
 */
package com.sytavik.welretra.protocol.model;

public class PostIdParam {
    public long postid;

    public PostIdParam(long postid) {
        this.postid = postid;
    }
}
