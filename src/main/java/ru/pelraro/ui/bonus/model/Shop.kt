/*
 * Parcelable shop of a bonus partner, written and read as three strings in a fixed order.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A shop of a bonus partner: where it is (briefly and in full) and when it is open.
 */
data class Shop(val shortAddress: String, val longAddress: String, val hours: String) : Parcelable {

    /**
     * The order (shortAddress, longAddress, hours) must match createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel throws through !! on a null string; the three properties are non-null,
        // so what is written here always reads back.
        parcel.writeString(shortAddress)
        parcel.writeString(longAddress)
        parcel.writeString(hours)
    }

    override fun describeContents(): Int {
        // 0: no file descriptors are written.
        return 0
    }

    /**
     * Named CREATOR so Kotlin exposes it as the static CREATOR field that the Parcelable framework
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<Shop> {
        override fun createFromParcel(parcel: Parcel): Shop {
            return Shop(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Shop?> {
            return arrayOfNulls(size)
        }
    }
}
