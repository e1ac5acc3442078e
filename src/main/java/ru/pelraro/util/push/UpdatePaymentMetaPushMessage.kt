/*
 * Carries an update to one payment metadata entry of a mail message: the account, the message and
 * thread ids, the folder, the meta type, an index and the updated fields as a JSON string. The
 * message can pass through Android Parcels. writeToParcel writes the superclass state first and
 * then these fields in a fixed order, and the private Parcel constructor reads them back in that
 * same order. CREATOR is the static entry point Android uses to unparcel the message, and accept
 * hands the message to a visitor.
 */
package ru.pelraro.util.push

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.Future
import ru.pelraro.logic.content.MailPaymentsMeta

class UpdatePaymentMetaPushMessage : PushMessage, Parcelable {
    val account: String
    val messageId: String
    val threadId: String?
    val folderId: Long
    val metaType: MailPaymentsMeta.Type
    val index: Int
    val updatedFieldsJson: String

    constructor(
        pushId: Int,
        account: String,
        messageId: String,
        threadId: String?,
        folderId: Long,
        metaType: MailPaymentsMeta.Type,
        index: Int,
        updatedFieldsJson: String,
    ) : super(pushId) {
        this.account = account
        this.messageId = messageId
        this.threadId = threadId
        this.folderId = folderId
        this.metaType = metaType
        this.index = index
        this.updatedFieldsJson = updatedFieldsJson
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one order
     * without the other misaligns every later field. A null string becomes empty, except threadId,
     * which stays nullable.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        account = parcel.readString() ?: ""
        messageId = parcel.readString() ?: ""
        threadId = parcel.readString()
        folderId = parcel.readLong()
        // metaType travels as the enum name, and valueOf throws IllegalArgumentException if the
        // name read is empty or matches no constant.
        metaType = MailPaymentsMeta.Type.valueOf(parcel.readString() ?: "")
        index = parcel.readInt()
        updatedFieldsJson = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(account)
        dest.writeString(messageId)
        dest.writeString(threadId)
        dest.writeLong(folderId)
        dest.writeString(metaType.name)
        dest.writeInt(index)
        dest.writeString(updatedFieldsJson)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Calling visitor.visit(this) selects the visitor overload for this class, and the Future it
     * returns is passed back unchanged.
     */
    override fun accept(visitor: PushMessageVisitor): Future<Void> {
        return visitor.visit(this)
    }

    override fun toString(): String {
        return "UpdatePaymentMetaPushMessage(account='$account', messageId='$messageId', threadId='$threadId', folderId=$folderId, metaType=$metaType, index=$index, updatedFieldsJson='$updatedFieldsJson')"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdatePaymentMetaPushMessage> {
            override fun createFromParcel(parcel: Parcel): UpdatePaymentMetaPushMessage {
                return UpdatePaymentMetaPushMessage(parcel)
            }

            override fun newArray(size: Int): Array<UpdatePaymentMetaPushMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
