/*
 * Timeline entry giving a post id, a creation time and the sharer; getPostId exposes the id
 * through PostIdProvider, boxed as a Long.
 */
package com.sytavik.welretra.protocol.model;

import com.sytavik.welretra.link.PostIdProvider;

public class FollowingPostBrief implements PostIdProvider {

    public long postid;
    public long createtime;
    // 分享人的id
    public long shareuserid;
    // 分享人的昵称
    public String shareusernickname;

    @Override
    public Long getPostId() {
        return postid;
    }
}
