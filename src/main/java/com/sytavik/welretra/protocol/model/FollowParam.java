/*
 * Follow request body holding a target user and a type, 1 (FOLLOW) or -1 (UN_FOLLOW).
 */
package com.sytavik.welretra.protocol.model;

public class FollowParam {
    public static final int FOLLOW = 1;
    public static final int UN_FOLLOW = -1;

    public long targetuserid;

    // 1关注，-1取消关注
    public int type;

    /**
     * Only -1 reads as unfollow; the no-arg constructor leaves type 0, which is neither.
     */
    public boolean isUnFollow() {
        return type == UN_FOLLOW;
    }

    public static FollowParam follow(long userId) {
        FollowParam param = new FollowParam();

        param.targetuserid = userId;
        param.type = FOLLOW;
        return param;
    }

    public FollowParam(long userId, int type) {
        this.targetuserid = userId;
        this.type = type;
    }

    public FollowParam() {}
}
