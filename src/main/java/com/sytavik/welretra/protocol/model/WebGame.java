/*
 * Web game entry mapped from JSON game keys and passed between Android components as a Parcelable.
 * The parcel constructor and writeToParcel must handle id, name, thumbnail, image, url,
 * description and extra in the same order, or the fields swap silently.
 */
package com.sytavik.welretra.protocol.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WebGame implements Parcelable {
	public static final int EXTRA_NONE = 0;
	public static final int EXTRA_HOT = 1;
	public static final int EXTRA_NEW = 2;
	@SerializedName("gameid")
	public long id;
	@SerializedName("gamename")
	public String name;
	@SerializedName("gamethumbimgurl")
	public String thumbnailUrl;
	@SerializedName("gameimageurl")
	public String imageUrl;
	@SerializedName("gameurl")
	public String url;
	@SerializedName("gamedescription")
	public String desc;
	/**
	 * Mapped from the JSON key type, with the three constants above as its named values; it stays
	 * EXTRA_NONE when the key is absent.
	 */
	@SerializedName("type")
	public int extra = EXTRA_NONE;

	public WebGame() {
	}

	protected WebGame(Parcel in) {
		id = in.readLong();
		name = in.readString();
		thumbnailUrl = in.readString();
		imageUrl = in.readString();
		url = in.readString();
		desc = in.readString();
		extra = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(thumbnailUrl);
		dest.writeString(imageUrl);
		dest.writeString(url);
		dest.writeString(desc);
		dest.writeInt(extra);
	}

	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Android uses this to rebuild WebGame objects and arrays from a parcel.
	 */
	public static final Creator<WebGame> CREATOR = new Creator<WebGame>() {
		@Override
		public WebGame createFromParcel(Parcel in) {
			return new WebGame(in);
		}

		@Override
		public WebGame[] newArray(int size) {
			return new WebGame[size];
		}
	};
}
