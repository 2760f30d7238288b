/*
 * Placeholder result type for operations that return no data, usable wherever a Parcelable is
 * required. It writes no fields to a parcel and reads none back.
 */
package com.sytavik.accountkit.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class Nothing implements Parcelable {

  public static final Nothing VALUE = new Nothing();

  private Nothing() {

  }

  protected Nothing(Parcel in) {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }

  public static final Creator<Nothing> CREATOR =
      new Creator<Nothing>() {
        @Override
        public Nothing createFromParcel(Parcel in) {
          // Unparcelling always yields the shared VALUE, so reading one back returns the
          // singleton.
          return VALUE;
        }

        @Override
        public Nothing[] newArray(int size) {
          return new Nothing[size];
        }
      };
}
