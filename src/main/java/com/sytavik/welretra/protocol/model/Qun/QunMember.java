/*
 * Group member with a uid, avatar urls and a nickname, plus two transient fields that Gson skips.
 * equals compares only userid. copyFrom overwrites the fields and reports whether any of them
 * differed, and uidsFrom pulls the uids out of a list.
 */
package com.sytavik.welretra.protocol.model.Qun;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class QunMember {
    public long userid;
    public String avatarurl;
    public String thumbavatarurl;//缩略图
    public String nickname;

    public transient String nickNameFirstLetter = null;
    public transient String nicknameOrigin = null;

    /**
     * True when both are null or empty, or both are equal, e.g. null and "" give true, while "a"
     * and null give false.
     */
    public boolean originNickNameNotChanged() {
        if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(nicknameOrigin)) {
            return true;
        }
        return nickname != null && nicknameOrigin != null && nickname.equals(nicknameOrigin);
    }

    /**
     * Falls back to the full avatar when the thumbnail is null or empty.
     */
    public String validThumbUrl() {
        return TextUtils.isEmpty(thumbavatarurl) ? avatarurl : thumbavatarurl;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && o instanceof QunMember && ((QunMember) o).userid == this.userid);
    }

    // if needUpdate
    public boolean copyFrom(QunMember other) {
        if (other == null || this == other) {
            return false;
        }

        // Computed before overwriting, because afterwards every field matches; null and empty
        // strings count as equal.
        boolean needUpdate = userid != other.userid || !equal(avatarurl, other.avatarurl) ||
                !equal(thumbavatarurl, other.thumbavatarurl) || !equal(nickname, other.nickname);

        userid = other.userid;
        avatarurl = other.avatarurl;
        thumbavatarurl = other.thumbavatarurl;
        nickname = other.nickname;

        return needUpdate;
    }


    private static boolean isEmpty(String a) {
        return a == null || a.isEmpty();
    }

    private static boolean equal(String a, String b) {
        return (a == b) ||
                (isEmpty(a) && isEmpty(b)) ||
                (a != null && b != null && a.equals(b));
    }

    public static ArrayList<Long> uidsFrom(List<QunMember> members) {
        // Returns a new empty list, not null, for null or empty input.
        if (members == null || members.isEmpty()) {
            return new ArrayList<Long>();
        }

        ArrayList<Long> uids = new ArrayList<Long>(members.size());
        for (QunMember member : members) {
            uids.add(member.userid);
        }
        return uids;
    }

}
