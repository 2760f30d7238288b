/*
 * Carries a country's name and code, read from the JSON keys countryname and countrycode, and
 * passes it between Android components as a Parcelable. The Parcel constructor must read the two
 * strings in the same order that writeToParcel writes them, name then code.
 */
package com.sytavik.welretra.protocol.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Country(@SerializedName("countryname") var name:String?,
                   @SerializedName("countrycode") var code:String?) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            return Country(parcel)
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }
}
