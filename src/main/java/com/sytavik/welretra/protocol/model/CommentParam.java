/*
 * Request body that identifies a single comment by its long id.
 */
package com.sytavik.welretra.protocol.model;

public class CommentParam {

    public long commentid;
}
