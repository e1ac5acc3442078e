/*
 * Carries a contact's email and display name as a Parcelable value between Android components.
 */
package ru.pelraro.ui.emailpopup

import android.os.Parcel
import android.os.Parcelable

data class ContactModel(val email: String, val displayName: String) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them; a null string becomes empty,
     * so the model never holds null.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(displayName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactModel> {
        override fun createFromParcel(parcel: Parcel): ContactModel {
            return ContactModel(parcel)
        }

        override fun newArray(size: Int): Array<ContactModel?> {
            return arrayOfNulls(size)
        }
    }
}
