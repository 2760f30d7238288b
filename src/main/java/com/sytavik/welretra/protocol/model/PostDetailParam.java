/*
 * Identifies one post by its id and its poster's user id; the no-arg constructor leaves both at 0.
 */
package com.sytavik.welretra.protocol.model;

public class PostDetailParam {
    public long postid;
    public long posteruserid;
    public PostDetailParam(long postid, long posteruserid) {
        this.postid = postid;
        this.posteruserid = posteruserid;
    }

    public PostDetailParam() {

    }
}
