/*
 * Image link with width and height, read from the JSON keys url, w and h, and passed between
 * Android components as a Parcelable. The parcel constructor and writeToParcel must keep the same
 * order, url then width then height, or the values land in the wrong fields.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UrlImgInfo implements Parcelable{
    @SerializedName("w")
    public int width;
    @SerializedName("h")
    public int height;
    @SerializedName("url")
    public String stringUrl;

    private final static String GifPostfix = ".GIF";
    public UrlImgInfo() {
    }

    /**
     * Compares the last four characters without regard to case, so "a.gif" and "B.GIF" match,
     * while a null URL or one shorter than four characters does not.
     */
    public boolean isGif() {
        return stringUrl != null && stringUrl.length() >= 4 && stringUrl.substring(stringUrl.length() - 4).compareToIgnoreCase(GifPostfix) == 0;
    }

    /**
     * Square images, including 0 by 0, count as portrait.
     */
    public boolean isPortraitView(){
        return width <= height;
    }

    protected UrlImgInfo(Parcel in) {
        stringUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<UrlImgInfo> CREATOR = new Creator<UrlImgInfo>() {
        @Override
        public UrlImgInfo createFromParcel(Parcel in) {
            return new UrlImgInfo(in);
        }

        @Override
        public UrlImgInfo[] newArray(int size) {
            return new UrlImgInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stringUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
