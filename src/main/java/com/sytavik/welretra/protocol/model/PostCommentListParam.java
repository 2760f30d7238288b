/*
 * PageParam paging plus the id of the post whose comments are requested.
 */
package com.sytavik.welretra.protocol.model;

public class PostCommentListParam extends PageParam {

    public long postid;

}
