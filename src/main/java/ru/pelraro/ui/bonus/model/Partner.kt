/*
 * Holds a partner as Parcelable data: a logo URL, a list of Shop values and a name, written and
 * read in that order. The list goes through writeTypedList and comes back through readTypedList
 * into a fresh mutable list using Shop.CREATOR.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable

data class Partner(val logoUrl: String, val shops: List<Shop>, val name: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(logoUrl)
            writeTypedList(shops)
            writeString(name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Partner> {
        override fun createFromParcel(parcel: Parcel): Partner {
            return Partner(
                parcel.readString()!!,
                mutableListOf<Shop>().also { parcel.readTypedList(it, Shop.CREATOR) },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Partner?> {
            return arrayOfNulls(size)
        }
    }
}
