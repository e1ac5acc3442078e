/*
 * Holds one bonus offer as Parcelable data, with a nested PromoCode and Partner that each parcel
 * themselves. Parcel reads are positional, so writeToParcel and the Parcel constructor must list
 * the fields in the same order. The two dates are sent as millisecond longs and rebuilt with
 * Date(long).
 */
package ru.pelraro.ui.bonus.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Bonus(
    val shortDescription: String,
    val longDescription: String,
    val promoImageUrl: String,
    val promoCode: PromoCode,
    val partner: Partner,
    val dateFrom: Date,
    val dateTo: Date,
    val discount: String
) : Parcelable {
    /**
     * Every string and nested object is asserted with !!, so a parcel that carries null for any of
     * them makes this constructor throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable<PromoCode>(PromoCode::class.java.classLoader)!!,
        parcel.readParcelable<Partner>(Partner::class.java.classLoader)!!,
        Date(parcel.readLong()),
        Date(parcel.readLong()),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(shortDescription)
            writeString(longDescription)
            writeString(promoImageUrl)
            writeParcelable(promoCode, 0)
            writeParcelable(partner, 0)
            writeLong(dateFrom.time)
            writeLong(dateTo.time)
            writeString(discount)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Bonus> {
        override fun createFromParcel(parcel: Parcel): Bonus {
            return Bonus(parcel)
        }

        override fun newArray(size: Int): Array<Bonus?> {
            return arrayOfNulls(size)
        }
    }
}
