/*
 * Carries an avatar's on-screen position and size class as a Parcelable, so it can travel in
 * fragment arguments.
 */
package ru.pelraro.ui.fragments.tutorial

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

data class AvatarParams(
    val location: Point?,
    val avatarsSize: AvatarsSize,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<AvatarParams> {
        override fun createFromParcel(parcel: Parcel): AvatarParams = AvatarParams(parcel)
        override fun newArray(size: Int): Array<AvatarParams?> = arrayOfNulls(size)
    }

    /**
     * Reads fields in the same order writeToParcel writes them, location first, so changing one
     * side without the other breaks restoring.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Point::class.java.classLoader),
        parcel.readSerializable() as AvatarsSize
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(location, flags)
        out.writeSerializable(avatarsSize)
    }

    override fun describeContents(): Int {
        return 0
    }
}
