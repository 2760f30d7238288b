/*
 * Brief user profile that also keeps, in a transient field, the time it was last refreshed.
 * Callers stamp it with updateWithCurrentTime or updateTime. After that, needUpdate turns true
 * once more than five minutes have passed, and canFetchAgain once more than five seconds have
 * passed.
 */
package com.sytavik.welretra.protocol.model;

public class BriefUserInfo {

    public long userid;
    public String nickname;
    public String avatarurl;
    public String thumbavatarurl;
    public boolean isprivate;
    public int viplevel = 0;

    public static final int VipLevel1 = 1;
    public static final int VipLevel2 = 2;
    public static final int VipLevel3 = 3;
    public static final int VipLevelMax = VipLevel3;
    /**
     * Starting at 0 makes needUpdate and canFetchAgain return true for any real clock time until a
     * stamp is set.
     */
    public transient long lastUpdateTimeMillis = 0;

    /**
     * Falls back to avatarurl when the thumbnail is null or empty; the result can still be null.
     */
    public String validThumbAvatarUrl() {
        return (thumbavatarurl != null && !thumbavatarurl.isEmpty()) ? thumbavatarurl : avatarurl;
    }

    public boolean isVip(){
        return isVip(viplevel);
    }
    private static final long MinUpdateTimeIntervalMillis = 5 * 60 * 1000L;
    private static final long MinFetchTimeIntervalMillis = 5 * 1000L;

    public static boolean isVip(int vipLevel) {
        return vipLevel > 0;
    }

    public static final long CurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public boolean needUpdate() {
        return needUpdate(CurrentTimeMillis());
    }

    public boolean needUpdate(final long checkTimeMillis) {
        // The comparison is strict. Stamped at 1,000,000, a check at 1,300,000 (exactly five
        // minutes later) gives false, and one at 1,300,001 gives true.
        return (checkTimeMillis - lastUpdateTimeMillis > MinUpdateTimeIntervalMillis);
    }

    public boolean canFetchAgain() {
        final long now = CurrentTimeMillis();
        // Same stamp as needUpdate but with a five second window: stamped at 1,000,000, this is
        // true from 1,005,001 on.
        return (now - lastUpdateTimeMillis > MinFetchTimeIntervalMillis);
    }

    public long updateWithCurrentTime() {
        return updateTime(CurrentTimeMillis());
    }

    public long updateTime(final long timestamp) {
        // Returns the timestamp it just stored, as the value of the assignment.
        return lastUpdateTimeMillis = timestamp;
    }


    public static BriefUserInfo withUid(long uid) {
        BriefUserInfo info = new BriefUserInfo();
        info.userid = uid;
        return info;
    }
}
