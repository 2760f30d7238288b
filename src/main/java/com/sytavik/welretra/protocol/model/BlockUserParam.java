/*
 * Request body naming a user to block or unblock; the two factories set type 1 to block and -1 to
 * unblock.
 */
package com.sytavik.welretra.protocol.model;

public class BlockUserParam {
    /**
     * 被拉黑用户id
     */
    public long userid;
    /**
     * The factories only ever set 1 or -1, but the constructor accepts any value.
     */
    public  int type;

    public BlockUserParam(long userId, int type) {
        this.userid = userId;
        this.type = type;
    }

    /**
     * 拉黑用户
     */
    public  static BlockUserParam blockUser(long blockUserId) {
        return  new BlockUserParam(blockUserId, 1);
    }

    /**
     * 取消拉黑用户
     */
    public  static BlockUserParam unblockUser(long blockUserId){
        return  new BlockUserParam(blockUserId, -1);
    }
}
