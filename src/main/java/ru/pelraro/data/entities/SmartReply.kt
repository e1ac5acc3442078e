package ru.pelraro.data.entities

import android.provider.BaseColumns

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = SmartReply.TABLE_NAME)
data class SmartReply(
    @DatabaseField(columnName = COL_NAME_ACCOUNT)
    var account: String = "",

    @DatabaseField(columnName = COL_NAME_MESSAGE_ID)
    var messageId: String = "",

    @DatabaseField(columnName = COL_NAME_SMART_REPLY_CONTENT)
    var smartReplyContent: String = ""
) : RawId<Any?> {

    /**
     * Uses Android's standard _id column name.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private var id = 0

    companion object {
        const val TABLE_NAME = "smart_reply"

        const val COL_NAME_ACCOUNT = "account"
        const val COL_NAME_MESSAGE_ID = "message_id"
        const val COL_NAME_SMART_REPLY_CONTENT = "smart_reply_content"
    }

    /**
     * The untyped setter casts to Number and forwards to the Int overload; a null or non-Number
     * value throws.
     */
    override fun setGeneratedId(generatedId: Any?) {
        setGeneratedId((generatedId as Number).toInt())
    }

    fun getId() = id

    fun setId(id: Int) {
        this.id = id
    }

    fun setGeneratedId(id: Int) {
        this.id = id
    }

    override fun getGeneratedId(): Int = id
}
