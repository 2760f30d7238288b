/*
 * Carries a special topic's id, info text, image url and name, and flattens them to a Parcel for
 * passing between Android components. writeToParcel writes the Long id first and then the three
 * strings. The Parcel constructor reads them back in that exact order, so adding a field means
 * changing both.
 */
package com.sytavik.welretra.protocol.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Only the id is required; the other three fields default to null.
 */
data class SpecialTopic(var specialtopicid:Long,
                        var specialtopicinfo:String?=null,
                        var imageurl:String?=null,
                        var specialtopicname:String?=null) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(specialtopicid)
        parcel.writeString(specialtopicinfo)
        parcel.writeString(imageurl)
        parcel.writeString(specialtopicname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpecialTopic> {
        override fun createFromParcel(parcel: Parcel): SpecialTopic {
            return SpecialTopic(parcel)
        }

        override fun newArray(size: Int): Array<SpecialTopic?> {
            return arrayOfNulls(size)
        }
    }
}
