/*
 * Keeps brief user profiles behind one shared cache object and supplies static helpers that
 * convert between the API model and the stored entity, compare strings with null and empty treated
 * alike, and merge fresh or user-edited values into a cached profile. Both merge helpers return a
 * bit set of the fields that changed, using the flag values noted above mergeBriefUserInfo.
 */
package com.sytavik.welretra.userinfo;

import android.text.TextUtils;

import com.sytavik.welretra.api.WelretraApi;
import com.sytavik.welretra.db.BriefUserInfoDao;
import com.sytavik.welretra.db.BriefUserInfoEntity;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.ModifyUserParam;

/**
 * Single shared instance that forwards every call to one BriefUserInfoRepository; initialize hands
 * that repository its DAO and API.
 */
public class BriefUserInfoCache {
    private static BriefUserInfoCache instance = new BriefUserInfoCache();

    private BriefUserInfoRepository repository;

    public static BriefUserInfoCache getInstance() {
        return instance;
    }

    private BriefUserInfoCache() {
        repository = new BriefUserInfoRepository();
    }

    public void initialize(final BriefUserInfoDao dao, final WelretraApi api) {
        repository.setDao(dao);
        repository.setUserApi(api);
    }

    public void addListener(BriefUserInfoListener listener, Long userid) {
        repository.addListener(listener, userid);
    }

    public void removeListener(BriefUserInfoListener listener, Long userid) {
        repository.removeListener(listener, userid);
    }

    public void removeUserInfo(Long userid) {
        repository.fetchUser(userid);
    }

    public void modifyUserInfo(final ModifyUserParam modInfo) {
        repository.onUserModified(modInfo);
    }

    /**
     * Returns an empty string rather than null when nothing is cached; a cached entry whose
     * nickname is null still yields null.
     */
    public String getNickname(final Long userid) {
        final BriefUserInfo info = repository.getCachedInfo(userid);
        String nickname = "";
        if (info != null) {
            nickname = info.nickname;
        }
        return nickname;
    }

    public BriefUserInfo getBriefUserInfo(final Long userId) {
        return repository.getCachedInfo(userId);
    }

    static BriefUserInfo toBriefUserInfo(final BriefUserInfoEntity entity) {
        final BriefUserInfo info = new BriefUserInfo();
        info.userid = entity.userid;
        info.viplevel = entity.viplevel;
        info.nickname = entity.nickname;
        info.avatarurl = entity.avatarurl;
        info.thumbavatarurl = entity.thumbavatarurl;
        info.lastUpdateTimeMillis = entity.timestamp;
        return info;
    }

    static BriefUserInfoEntity toEntity(final BriefUserInfo info) {
        final BriefUserInfoEntity entity = new BriefUserInfoEntity();
        entity.userid = info.userid;
        entity.viplevel = info.viplevel;
        entity.nickname = info.nickname;
        entity.avatarurl = info.avatarurl;
        entity.thumbavatarurl = info.thumbavatarurl;
        // A non-positive update time leaves the new entity's timestamp at its initial value.
        if (info.lastUpdateTimeMillis > 0) {
            entity.timestamp = info.lastUpdateTimeMillis;
        }
        return entity;
    }

    /**
     * Null and empty count as equal: null vs "" is true, "" vs "a" is false, and two non-empty
     * strings compare with equals.
     */
    static boolean isStringEqual(final String s1, final String s2) {
        final boolean isEmpty1 = (s1 == null) || s1.isEmpty();
        final boolean isEmpty2 = (s2 == null) || s2.isEmpty();
        final boolean isEqual;
        if (isEmpty1) {
            isEqual = isEmpty2;
        } else if (isEmpty2) {
            isEqual = false;
        } else {
            isEqual = s1.equals(s2);
        }
        return isEqual;
    }

    // change flags: 1 avatar, 2 nickname, 4 vip level, 8 privacy
    static int mergeBriefUserInfo(final BriefUserInfo original, final BriefUserInfo in) {
        // Each differing field is copied from in to original and its flag is ORed in; a new
        // nickname and VIP level give 2 | 4 = 6. Avatar and thumbnail are replaced together when
        // either differs, and the update time is copied every time without a flag.
        int changedFlag = 0;
        if (!isStringEqual(original.nickname, in.nickname)) {
            original.nickname = in.nickname;
            changedFlag |= 2;
        }
        if (!isStringEqual(original.avatarurl, in.avatarurl) || !isStringEqual(original.thumbavatarurl, in.thumbavatarurl)) {
            original.avatarurl = in.avatarurl;
            original.thumbavatarurl = in.thumbavatarurl;
            changedFlag |= 1;
        }
        if (original.viplevel != in.viplevel) {
            original.viplevel = in.viplevel;
            changedFlag |= 4;
        }
        if (original.isprivate != in.isprivate) {
            original.isprivate = in.isprivate;
            changedFlag |= 8;
        }
        original.lastUpdateTimeMillis = in.lastUpdateTimeMillis;
        return changedFlag;
    }

    /**
     * Applies only the fields the user supplied: an empty nickname, both avatar URLs empty, or a
     * null privacy string leave those fields alone. Nickname and avatar are flagged whenever
     * supplied, even if unchanged; privacy is flagged only when the parsed value differs.
     */
    static int applyModifyParam(BriefUserInfo updated, ModifyUserParam modInfo) {
        int changedFlag = 0;
        if (!TextUtils.isEmpty(modInfo.nickname)) {
            updated.nickname = modInfo.nickname;
            changedFlag |= 2;
        }
        // When only one URL is given, the other is still copied, so it becomes empty or null.
        if (!TextUtils.isEmpty(modInfo.avatarurl) || !TextUtils.isEmpty(modInfo.thumbavatarurl)) {
            updated.avatarurl = modInfo.avatarurl;
            updated.thumbavatarurl = modInfo.thumbavatarurl;
            changedFlag |= 1;
        }
        if (modInfo.isprivate != null) {
            boolean stored = updated.isprivate;
            // Boolean.parseBoolean is true only for "true" in any letter case, so any other text
            // turns privacy off.
            updated.isprivate = Boolean.parseBoolean(modInfo.isprivate);
            if (stored != updated.isprivate) {
                changedFlag |= 8;
            }
        }
        return changedFlag;
    }
}
