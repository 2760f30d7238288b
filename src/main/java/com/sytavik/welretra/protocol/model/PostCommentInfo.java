/*
 * One comment on a post, filled by Gson from fields named like the JSON keys and passed between
 * Android components as a Parcelable. Equality and hashing use commentid alone, so copies of one
 * comment with different like counts are treated as the same element.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PostCommentInfo implements Parcelable {
    public long commentid;
    public long userid;
    public String headicon;
    public String nickname;
    public long createtime;
    public String content;
    public String recontent;
    public long recommentuserid;
    public long recommentid;
    public String recommentusernickname;
    public List<QuoteInfo> atnicknamelist;
    public int likecount;

    /**
     * Transient, so Gson ignores it, and the parcel methods neither write nor read it.
     */
    public transient Object tmpAnalyzedContent;


    public PostCommentInfo() {
    }


    /**
     * Must read in the same order writeToParcel writes; any mismatch shifts every later field onto
     * the wrong value.
     */
    protected PostCommentInfo(Parcel in) {
        commentid = in.readLong();
        userid = in.readLong();
        headicon = in.readString();
        nickname = in.readString();
        createtime = in.readLong();
        content = in.readString();
        recontent = in.readString();
        recommentuserid = in.readLong();
        recommentid = in.readLong();
        recommentusernickname = in.readString();
        atnicknamelist = in.createTypedArrayList(QuoteInfo.CREATOR);
        likecount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(commentid);
        dest.writeLong(userid);
        dest.writeString(headicon);
        dest.writeString(nickname);
        dest.writeLong(createtime);
        dest.writeString(content);
        dest.writeString(recontent);
        dest.writeLong(recommentuserid);
        dest.writeLong(recommentid);
        dest.writeString(recommentusernickname);
        dest.writeTypedList(atnicknamelist);
        dest.writeInt(likecount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostCommentInfo> CREATOR = new Creator<PostCommentInfo>() {
        @Override
        public PostCommentInfo createFromParcel(Parcel in) {
            return new PostCommentInfo(in);
        }

        @Override
        public PostCommentInfo[] newArray(int size) {
            return new PostCommentInfo[size];
        }
    };

    public void like() {
        likecount++;
    }

    public void unlike() {
        // Checks before decrementing, so this method never takes likecount below 0.
        if (likecount > 0) {
            likecount--;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the decimal text of commentid, so equal ids give equal hashes as equals requires:
        // for commentid 5, "5".hashCode() is 53 and the result is 901.
        return 17 * String.valueOf(commentid).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof PostCommentInfo)) {
            return false;
        }
        PostCommentInfo obj = (PostCommentInfo) o;
        // Only the id is compared; two comments with the same id but different text or counts are
        // equal.
        return this.commentid == obj.commentid;
    }

}
