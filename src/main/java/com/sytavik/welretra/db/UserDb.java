/*
 * Declares the user database's DAO accessors and wires them into LimitTimestampDb's timestamp
 * hook. When limitTimestampDispatchToDao runs, nine of the sixteen DAOs receive limitLastDays(30).
 * The Qun, contacts, record, music and upload DAOs are left out.
 */
package com.sytavik.welretra.db;

public abstract class UserDb extends LimitTimestampDb {

    public abstract LikedPostDao likedPostDao();

    public abstract LikedCommentDao likedCommentDao();

    public abstract BlockedPostDao blockedPostDao();

    public abstract BlockedUserDao blockedUserDao();

    public abstract PostReadDao postReadDao();

    public abstract QunInfoDao qunInfoDao();

    public abstract QunMemberInfoDao qunMemberInfoDao();

    public abstract QunMemberRelationDao qunMemberRelationDao();
    public abstract WelretraUserDao welretraContactsDao();
    public abstract UserRecordDao userRecordDao();

    public abstract FavoriteMusicDao favoriteMusicDao();

    public abstract SharedPostDao sharedPostDao();
    public abstract UploadFileDao uploadFileDao();
    public abstract IMOtherSideUserPermissionDao imOtherSideUserPermissionDao();

    public abstract ChatRoomDao chatRoomDao();

    public abstract IMDesignatedDao imDesignatedDao();

    /**
     * Each listed DAO gets the same 30-day argument. A new DAO that needs limiting must be added
     * here, or limitLastDays is never called for it.
     */
    @Override
    public void limitTimestampDispatchToDao() {
        likedPostDao().limitLastDays(30);
        likedCommentDao().limitLastDays(30);
        blockedPostDao().limitLastDays(30);
        blockedUserDao().limitLastDays(30);
        postReadDao().limitLastDays(30);
        sharedPostDao().limitLastDays(30);
        imOtherSideUserPermissionDao().limitLastDays(30);
        chatRoomDao().limitLastDays(30);
        imDesignatedDao().limitLastDays(30);
    }
}
