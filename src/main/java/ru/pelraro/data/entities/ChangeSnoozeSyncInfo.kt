/*
 * ORMLite row that records a snooze change for one message of one login, with the new date, the
 * previous date and a removal flag. The generated id is declared outside the data class
 * constructor. As a result, the generated equals, hashCode and toString ignore it, and copy()
 * yields an instance whose id stays 0.
 */
package ru.pelraro.data.entities

import android.provider.BaseColumns
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import ru.pelraro.data.cache.Copyable

@DatabaseTable(tableName = ChangeSnoozeSyncInfo.TABLE_NAME)
data class ChangeSnoozeSyncInfo(
    @DatabaseField(columnName = COL_NAME_LOGIN)
    var login: String = "",
    @DatabaseField(columnName = COL_NAME_MESSAGE_ID)
    var messageId: String = "",
    @DatabaseField(columnName = COL_NAME_DATE)
    var date: Long = 0,
    @DatabaseField(columnName = COL_NAME_PREV_DATE)
    var prevDate: Long = 0,
    @DatabaseField(columnName = COL_NAME_NEED_REMOVE)
    var needRemove: Boolean = false
) : BaseColumns, Identifier<Int>, Serializable, Copyable<ChangeSnoozeSyncInfo> {

    companion object {
        const val TABLE_NAME = "change_snooze_sync_info"

        const val COL_NAME_LOGIN = "login"
        const val COL_NAME_MESSAGE_ID = "message_id"
        const val COL_NAME_DATE = "date"
        const val COL_NAME_PREV_DATE = "prev_date"
        const val COL_NAME_NEED_REMOVE = "need_remove"
    }

    /**
     * The column is named "id" rather than BaseColumns._ID, which AdLocation and Alias use.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private var id: Int = 0

    override fun getId(): Int {
        return this.id
    }

    override fun setId(id: Int) {
        this.id = id
    }

    /**
     * Passes only the constructor fields, so the copy's id is 0 whatever this instance's id is.
     */
    override fun copy(): ChangeSnoozeSyncInfo {
        return ChangeSnoozeSyncInfo(login, messageId, date, prevDate, needRemove)
    }
}
