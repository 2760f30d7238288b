/*
 * Music item that can travel through an Android Parcel. writeToParcel and the Parcel constructor
 * must use the same field order, which differs from the declaration order: imageurl goes after
 * musicuserid, and createtime goes last. Booleans are sent as single bytes, 1 or 0. Equality and
 * hashing use only musicid, so two instances with the same id match whatever their other fields
 * hold.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {

    //音乐id
    public long musicid;
    //封面地址
    public String imageurl;
    //音乐标题
    public String title;
    public String description;
    //音乐地址
    public String musicurl;
    //音乐时长
    public String duration;
    //音乐人昵称
    public String musicnickname;
    //音乐人id
    public long musicuserid;
    //音乐创建时间
    public long createtime;
    public boolean status;
    //表示是否是我的收藏，默认不是
    public boolean isfavorite;
    //下载路径
    public String downloadPath;

    public boolean isLocalMusic;

    public MusicInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later value is read into the wrong field.
     */
    protected MusicInfo(Parcel in) {
        musicid = in.readLong();
        title = in.readString();
        description = in.readString();
        musicurl = in.readString();
        duration = in.readString();
        musicnickname = in.readString();
        musicuserid = in.readLong();
        imageurl = in.readString();
        // Any nonzero byte reads back as true.
        status = in.readByte() != 0;
        isfavorite = in.readByte() != 0;
        downloadPath = in.readString();
        isLocalMusic = in.readByte() != 0;
        createtime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(musicid);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(musicurl);
        dest.writeString(duration);
        dest.writeString(musicnickname);
        dest.writeLong(musicuserid);
        dest.writeString(imageurl);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeByte((byte) (isfavorite ? 1 : 0));
        dest.writeString(downloadPath);
        dest.writeByte((byte) (isLocalMusic ? 1 : 0));
        dest.writeLong(createtime);
    }

    /**
     * Android rebuilds instances from a Parcel through this public static CREATOR field.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    @Override
    public int hashCode() {
        // Hashes the decimal text of the id and multiplies it by 17, letting int overflow wrap; id
        // 42 hashes the string "42". This stays consistent with equals, which compares musicid
        // only.
        return String.valueOf(musicid).hashCode() * 17;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MusicInfo)) {
            return false;
        }
        return this.musicid == ((MusicInfo) obj).musicid;
    }
}
