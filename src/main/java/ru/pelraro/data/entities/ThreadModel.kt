/*
 * Carries a mail thread's id, subject, folder, flagged state and unread state as an immutable
 * value that can be passed through Android Parcels. writeToParcel and the Parcel constructor must
 * use the same field order: both strings, then the folder Long, then the two flags as single
 * bytes. CREATOR is how the platform reaches that constructor. A copy constructor and a mutable
 * Builder give other ways to create instances.
 */
package ru.pelraro.data.entities

import android.os.Parcel
import android.os.Parcelable

data class ThreadModel(
    val mailThreadId: String,
    val subject: String,
    val folderId: Long,
    val isFlagged: Boolean,
    val isUnread: Boolean
) : Parcelable {

    constructor(item: ThreadModel) : this(
        item.mailThreadId,
        item.subject,
        item.folderId,
        item.isFlagged,
        item.isUnread
    )

    /**
     * Reads in the order that writeToParcel writes. A null string fails the !! check with
     * NullPointerException, and any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mailThreadId)
        dest.writeString(subject)
        dest.writeLong(folderId)
        dest.writeByte(if (isFlagged) 1 else 0)
        dest.writeByte(if (isUnread) 1 else 0)
    }

    /**
     * Compares all five fields; the javaClass check makes objects of different classes unequal
     * even when their fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ThreadModel

        if (mailThreadId != other.mailThreadId) return false
        if (subject != other.subject) return false
        if (folderId != other.folderId) return false
        if (isFlagged != other.isFlagged) return false
        if (isUnread != other.isUnread) return false

        return true
    }

    /**
     * Each step multiplies the running result by 31 before adding the next field's hash, so the
     * field order matters. It uses the same fields as equals, so equal models hash equally.
     */
    override fun hashCode(): Int {
        var result = mailThreadId.hashCode()
        result = 31 * result + subject.hashCode()
        result = 31 * result + folderId.hashCode()
        result = 31 * result + isFlagged.hashCode()
        result = 31 * result + isUnread.hashCode()
        return result
    }

    override fun describeContents(): Int = 0

    /**
     * Defaults give an empty id and subject, folder 0 and both flags false; set only the fields
     * you need before calling build().
     */
    class Builder {
        var mailThreadId: String = ""
        var subject: String = ""
        var folderId: Long = 0L
        var isFlagged: Boolean = false
        var isUnread: Boolean = false

        fun build(): ThreadModel =
            ThreadModel(
                mailThreadId = mailThreadId,
                subject = subject,
                folderId = folderId,                isFlagged = isFlagged,
                isUnread = isUnread
            )
    }


    companion object CREATOR : Parcelable.Creator<ThreadModel> {
        override fun createFromParcel(parcel: Parcel): ThreadModel {
            return ThreadModel(parcel)
        }

        /**
         * Returns an array of nulls for the platform to fill.
         */
        override fun newArray(size: Int): Array<ThreadModel?> {
            return arrayOfNulls(size)
        }
    }
}
