/*
 * ORMLite row for the karma_whitelist table that pairs a sender with an account; neither column
 * may be null.
 */
package ru.pelraro.logic.karma

import android.provider.BaseColumns
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import ru.pelraro.data.entities.RawId

@DatabaseTable(tableName = "karma_whitelist")
data class KarmaWhitelist (
    @DatabaseField(canBeNull = false, columnName = "sender") var sender: String = "",
    @DatabaseField(canBeNull = false, columnName = "account") var account: String = ""
) : RawId<Int> {

    /**
     * Stays 0 until the database assigns the generated _id on insert.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private var rowId: Int = 0

    override fun getGeneratedId() = rowId

    override fun setGeneratedId(id: Int) {
        rowId = id
    }

    companion object
}
