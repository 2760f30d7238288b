/*
 * Report of one user action on a post or a comment, identified by an event type code. The
 * constructor taking a Post fills only the event type, post id and poster id. The four comment
 * fields stay at 0 or null unless assigned directly.
 */
package com.sytavik.welretra.protocol.model;

public class PostEventParam {

    /**
     * The codes are not contiguous (2, 5, 6 and 9 are unused here) and two pairs are listed out of
     * numeric order, so look a code up by its constant, not by its position.
     */
    public static final int LIKE_POST = 0;
    public static final int FAVORATE = 1;
    public static final int SHARE = 3;
    public static final int COMMENT_POST = 4;
    public static final int LIKE_COMMENT = 7;
    public static final int UNLIKE_COMMENT = 8;
    public static final int UNFAVORATE = 11;
    public static final int UNLIKE_POST = 10;
    public static final int VIDEO_FIRST_PLAY = 30;
    public static final int VIDEO_30_PLAY = 31;
    public static final int VIDEO_60_PLAY = 32;
    public static final int VIDEO_90_PLAY = 33;
    public static final int SHARE_TO_IM = 34;
    public static final int SHARE_TO_FANS = 35;
    public static final int ADD_FAVORITES = 36;
    public static final int DELETE_FAVORITES = 37;
    public static final int SHARE_TO_FACEBOOK = 38;
    public static final int SHARE_TO_WHATSAPP = 39;
    public static final int SHARE_TO_MESSENGER = 40;
    public static final int REWARD_POST = 41;
    public static final int REPORT = 23;
    public static final int CANCEL_REPORT = 22;

    public int eventtype;
    public long targetpostid;
    public long targetuserid;

    public long targetcommentid; // 评论的_id
    public long targetcommentuserid; // 评论者id
    public String targetcommentrecontent; // 评论留言
    public String targetcommentcontent; // 评论内容

    public PostEventParam() {
    }

    /**
     * A null post throws NullPointerException.
     */
    public PostEventParam(int eventType, Post post) {
        this.eventtype = eventType;
        this.targetpostid = post.postId;
        this.targetuserid = post.posterUserId;
    }

}
