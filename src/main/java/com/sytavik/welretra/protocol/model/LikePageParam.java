/*
 * Paging request for the likes of one post, keyed by postid.
 */
package com.sytavik.welretra.protocol.model;

public class LikePageParam extends PageParam{
    public long postid;
}
