/*
 * Contact list user that Gson can read from JSON, where the headicon key fills avatar, and that
 * passes between Android components as a Parcelable. It also derives two lazily cached, transient
 * sort keys from the nickname: a one-character section letter from getInitialLetter and a full
 * uppercase letter string from getNicknameLetter. Both use Pinyin conversion for characters that
 * LocaleManager does not treat as letters. Identity is the userid alone, for equals and hashCode
 * alike.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.annotations.SerializedName;
import com.sytavik.welretra.util.LocaleManager;

public class WelretraContactUser implements Parcelable {

    @SerializedName("headicon")
    public String avatar;

    public int viplevel;

    public long userid;

    public String nickname;

    public String synopsis;

    public int relationtype;

    /**
     * transient, so Gson and Java serialization skip it and it is rebuilt on demand; the same
     * holds for nicknameLetter.
     */
    protected transient String initialLetter;

    protected transient String nicknameLetter;

    public boolean isFriend() {
        return 2 == relationtype;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    /**
     * Never returns null; a missing nickname reads as an empty string, while the raw field may
     * still be null.
     */
    public String getNickname() {
        return nickname == null ? "" : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public int getRelationtype() {
        return relationtype;
    }

    public void setRelationtype(int relationtype) {
        this.relationtype = relationtype;
    }

    /**
     * An empty nickname gives "#". Otherwise the first character is converted once through
     * setInitialLetter and cached. The cache is checked with LocaleManager.startsWithLetter on
     * every call, so a cached non-letter still gives "#". setNickname leaves this cache and
     * nicknameLetter as they are.
     */
    public String getInitialLetter() {
        if (TextUtils.isEmpty(nickname)) {
            return "#";
        }
        if (TextUtils.isEmpty(initialLetter)) {
            setInitialLetter(Pinyin.toPinyin(nickname.charAt(0)));
        }
        if (!LocaleManager.startsWithLetter(initialLetter)) {
            return "#";
        }

        return initialLetter;
    }


    /**
     * An empty nickname gives an empty string. Otherwise the full key is built once by getPinyin
     * and then reused from the cache.
     */
    public String getNicknameLetter() {
        if (TextUtils.isEmpty(nickname)) {
            return "";
        }

        if (TextUtils.isEmpty(nicknameLetter)) {
            nicknameLetter = getPinyin();
        }

        return nicknameLetter;
    }

    private String getPinyin() {
        if (TextUtils.isEmpty(nickname)) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < nickname.length(); i++) {
            char character = nickname.charAt(i);
            if (!LocaleManager.startsWithLetter(String.valueOf(character))) { //不是英文字母,转拼音
                stringBuffer.append(Pinyin.toPinyin(character).toUpperCase());
            } else {
                if (character == '\u0623' || character == '\u0626' || character == '\u0622' || character == '\u0621' || character == '\u0625' || character == '\u0624') {
                    stringBuffer.append('\u0627');
                } else {
                    stringBuffer.append(String.valueOf(character).toUpperCase());
                }
            }
        }
        return stringBuffer.toString();
    }

    public void setInitialLetter(String initialLetter) {
        if (TextUtils.isEmpty(initialLetter)) {
            this.initialLetter = "#";
        } else {
            char character = initialLetter.charAt(0);
            if (character == '\u0623' || character == '\u0626' || character == '\u0622' || character == '\u0621' || character == '\u0625' || character == '\u0624') {
                this.initialLetter = '\u0627' + "";
            } else {
                this.initialLetter = initialLetter.substring(0, 1).toUpperCase();
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does: userid 1 and userid
        // 4294968297 both hash to 1001 ^ 1. This agrees with equals, which compares userid only.
        return (int) (userid ^ (userid >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof WelretraContactUser)) {
            return false;
        }

        // Subclasses such as FollowResult pass the instanceof test, so they equal a plain contact
        // with the same id.
        return getUserid() == ((WelretraContactUser) obj).getUserid();
    }

    @Override
    public String toString() {
        // A null nickname falls back to the id as text, e.g. "42".
        return nickname == null ? String.valueOf(userid) : nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the result of getInitialLetter, which may compute and cache it first, so the receiver
     * gets "#" for empty or non-letter names. viplevel and nicknameLetter are not written, so a
     * rebuilt copy has viplevel 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userid);
        dest.writeString(nickname);
        dest.writeString(synopsis);
        dest.writeString(getInitialLetter());
        dest.writeString(avatar);
        dest.writeInt(relationtype);
    }

    /**
     * Reads in the order writeToParcel wrote: id, nickname, synopsis, initial letter, avatar,
     * relation type. setInitialLetter normalizes the letter again, so a received "#" stays "#".
     */
    public static final Parcelable.Creator<WelretraContactUser> CREATOR = new Parcelable.Creator<WelretraContactUser>() {
        @Override
        public WelretraContactUser createFromParcel(Parcel source) {
            WelretraContactUser item = new WelretraContactUser();
            item.setUserid(source.readLong());
            item.setNickname(source.readString());
            item.setSynopsis(source.readString());
            item.setInitialLetter(source.readString());
            item.setAvatar(source.readString());
            item.setRelationtype(source.readInt());
            return item;
        }

        @Override
        public WelretraContactUser[] newArray(int size) {
            return new WelretraContactUser[size];
        }
    };
}
