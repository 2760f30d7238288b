/*
 * Holds an external app's authorization request (version, path, app id and key, and the caller's
 * package) and carries it across Parcel boundaries. toAppCert converts it into an AppCert.
 */
package com.welretra.radella.passport

import android.os.Parcel
import android.os.Parcelable
import com.sytavik.welretra.protocol.model.AppCert

data class AppAuth(val version: Int, val path: String, val appId: String, val appKey: String, var packageName: String? = null): Parcelable{
    /**
     * Reads the fields in exactly the order writeToParcel writes them; the !! throws if any of the
     * first three strings is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()) {
    }

    fun toAppCert() : AppCert{
        // AppCert takes appKey first and appId second, the reverse of this class's order.
        return AppCert(this.appKey, this.appId, this.packageName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppAuth> {
        override fun createFromParcel(parcel: Parcel): AppAuth {
            return AppAuth(parcel)
        }

        override fun newArray(size: Int): Array<AppAuth?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(version)
        parcel.writeString(path)
        parcel.writeString(appId)
        parcel.writeString(appKey)
        parcel.writeString(packageName)
    }
}
