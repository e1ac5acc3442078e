/*
 * Holds a promo code as Parcelable data. The id is sent as a long, then the code and barcode URL
 * as strings, and CREATOR reads them back in that same order. A null string in the parcel makes
 * createFromParcel throw through !!.
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable

data class PromoCode(val id: Long, val code: String, val barcodeUrl: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(code)
        parcel.writeString(barcodeUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PromoCode> {
        override fun createFromParcel(parcel: Parcel): PromoCode {
            return PromoCode(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PromoCode?> {
            return arrayOfNulls(size)
        }
    }
}
