/*
 * Picks members of one qun from QunCache, leaving out the current user, for a screen whose title
 * is formatted with the member count. Every member is enabled, and checked state follows only the
 * selection set. Members are grouped by an uppercase initial derived from the nickname, with a
 * Chinese first character mapped through Pinyin and anything else falling under "#"; that letter
 * is cached on the member. Only qunId is parcelled, so a restored picker starts with no selection.
 */
package com.welretra.radella.ui.members;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.util.LocaleManager;
import com.silkroadpk.meelan.R;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Collections;

public class QunMemberPicker extends BaseMemberPicker<QunMember> implements Parcelable {

    public static final Parcelable.Creator<QunMemberPicker> CREATOR
            = new Parcelable.Creator<QunMemberPicker>() {
        @Override
        public QunMemberPicker createFromParcel(Parcel in) {
            return new QunMemberPicker(in);
        }

        @Override
        public QunMemberPicker[] newArray(int size) {
            return new QunMemberPicker[size];
        }
    };
    private long qunId;
    /**
     * Read from QunCache whenever the object is built, including from a Parcel, since field
     * initializers run in every constructor.
     */
    private Long currentUserId = QunCache.getInstance().currentUid;

    public QunMemberPicker(long qunId) {
        this.qunId = qunId;
    }

    protected QunMemberPicker(Parcel in) {
        qunId = in.readLong();
    }

    protected long getId(QunMember item) {
        return item.userid;
    }

    protected String getAvatarUrl(QunMember item) {
        return item.validThumbUrl();
    }

    protected String getName(QunMember item) {
        return item.nickname;
    }

    protected boolean isEnabledItem(QunMember item) {
        return true;
    }

    protected boolean isChecked(QunMember item) {
        return isSelected(item.userid);
    }

    protected String getSortKey(QunMember item) {
        return getSortLetter(item);
    }

    @Override
    protected void loadItems() {
        if (items != null) {
            return;
        }

        QunRecord qun = QunCache.getInstance().getQun(qunId);
        // If the qun is missing from QunCache, the list is empty and there is no current user to
        // remove.
        items = qun != null ? qun.getMembers() : new ArrayList<QunMember>();
        if (qun != null) {
            QunMember currentUser = qun.getMember(currentUserId);
            // Dropping the current user here keeps them out of the list, the groups, the filter
            // results and the title count.
            items.remove(currentUser);
        }
        Collections.sort(items, comparator);
    }

    @Override
    public void setupActivity(LoginAwareActivity activity) {
        super.setupActivity(activity);
        // Loaded explicitly because the title needs items.size() before any list call has loaded
        // the items.
        loadItems();
        activity.setTitle(activity.getString(R.string.members_title_del, items.size()));
    }

    private String getSortLetter(QunMember m) {
        // Reuses the cached letter only when it is a single character and the nickname is
        // unchanged since it was computed.
        if (m.nickNameFirstLetter != null && m.nickNameFirstLetter.length() == 1
                && m.originNickNameNotChanged()) {
            return m.nickNameFirstLetter;
        }

        String nickname = m.nickname;
        if (TextUtils.isEmpty(nickname)) {
            m.nickNameFirstLetter = "#";
        } else {
            char cf0 = nickname.charAt(0);
            String f0 = String.valueOf(cf0);
            if (Pinyin.isChinese(cf0)) { // 中文
                String pingyin = Pinyin.toPinyin(cf0);
                // Takes the first letter of the character's pinyin, or "#" when no pinyin comes
                // back.
                m.nickNameFirstLetter = pingyin != null && !pingyin.isEmpty() ? pingyin.substring(0, 1) : "#";
            } else if (LocaleManager.startsWithLetter(f0)) { // 首字母
                m.nickNameFirstLetter = f0;
            } else {
                m.nickNameFirstLetter = "#";
            }
        }
        m.nicknameOrigin = nickname;
        // Uppercasing puts "bob" and "Bob" both under section "B"; "#" stays unchanged.
        m.nickNameFirstLetter = m.nickNameFirstLetter.toUpperCase();
        return m.nickNameFirstLetter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(qunId);
    }
}
