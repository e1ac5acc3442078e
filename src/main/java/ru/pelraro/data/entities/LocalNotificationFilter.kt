/*
 * Stores one account and sender pair in an ORMLite table. Both columns are marked uniqueCombo, so
 * the same pair cannot be stored twice, but either value alone may repeat.
 */
package ru.pelraro.data.entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = LocalNotificationFilter.TABLE_NAME)
data class LocalNotificationFilter(
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    var account: String = "",

    @DatabaseField(columnName = COL_NAME_SENDER, uniqueCombo = true)
    var senderName: String = ""
) {
    companion object {
        const val TABLE_NAME = "local_notification_filter"

        const val COL_NAME_ACCOUNT = "account"
        const val COL_NAME_SENDER = "sender"
    }

    /**
     * Filled in by the database on insert; it is declared outside the constructor, so equals and
     * copy ignore it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    var generatedId = 0
}
