/*
 * Pairs a name with a numeric id, which Gson reads and writes under "id". Post, PostCommentInfo
 * and PublishCommentParam keep lists of these and parcel them through CREATOR.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuoteInfo implements Parcelable {


    public String name;
    @SerializedName("id")
    public long identity;

    public QuoteInfo(String name, long identity) {
        this.name = name;
        this.identity = identity;
    }

    /**
     * Reads name and then identity, the order writeToParcel writes them, so both methods must
     * change together.
     */
    protected QuoteInfo(Parcel in) {
        name = in.readString();
        identity = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(identity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuoteInfo> CREATOR = new Creator<QuoteInfo>() {
        @Override
        public QuoteInfo createFromParcel(Parcel in) {
            return new QuoteInfo(in);
        }

        @Override
        public QuoteInfo[] newArray(int size) {
            return new QuoteInfo[size];
        }
    };
}
