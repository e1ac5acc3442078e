package ru.pelraro.data.entities

import android.provider.BaseColumns

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

import ru.pelraro.data.cache.Copyable

@DatabaseTable(tableName = KarmaUnsubscribeInfo.TABLE_NAME)
data class KarmaUnsubscribeInfo(
    @DatabaseField(columnName = COL_NAME_ACCOUNT)
    var login: String = "",

    @DatabaseField(columnName = COL_NAME_MESSAGE_ID)
    var messageId: String = "",

    @DatabaseField(columnName = COL_NAME_SENDER)
    var sender: String = ""
) : BaseColumns, Serializable, Copyable<KarmaUnsubscribeInfo>, Identifier<Comparable<*>> {

    @DatabaseField(columnName = "id", generatedId = true)
    private var id = 0

    override fun getId(): Int {
        return id
    }

    fun setId(id: Int) {
        this.id = id
    }

    /**
     * Accepts the generic id, which must be a Number or the cast throws ClassCastException; a Long
     * is narrowed by toInt.
     */
    override fun setId(id: Comparable<*>) {
        setId((id as Number).toInt())
    }

    /**
     * Builds a new instance from the three column values only, so the copy's id starts at 0 and is
     * not carried over.
     */
    override fun copy(): KarmaUnsubscribeInfo = copy(
        login,
        messageId,
        sender
    )

    companion object {
        const val TABLE_NAME = "karma_unsubscribe_info"

        const val COL_NAME_ACCOUNT = "account"
        const val COL_NAME_MESSAGE_ID = "message_id"
        const val COL_NAME_SENDER = "sender"
    }
}
