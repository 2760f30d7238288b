/*
 * Fields sent to publish a comment; recommentuserid, recommentid and recontent stay 0 or null
 * unless set.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class PublishCommentParam {

    public String content;
    public long postid;
    public long postuserid;
    public long recommentuserid;
    public long recommentid;
    public String recontent;
    public List<QuoteInfo> atnicknamelist;

    public PublishCommentParam() {
    }

}
