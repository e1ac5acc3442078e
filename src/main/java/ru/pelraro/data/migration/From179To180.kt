/*
 * Upgrades the schema to 180: migrate first creates the smart_reply table, then adds three columns
 * to notification, and each of them reads as 0 on existing rows.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

class From179To180 : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        createSmartReplyTable(database)
        addNotificationReplyColumns(database)
    }

    private fun createSmartReplyTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `smart_reply` (`account` VARCHAR , `smart_reply_content` VARCHAR , `message_id` VARCHAR , `_id` INTEGER PRIMARY KEY AUTOINCREMENT) ")
    }

    private fun addNotificationReplyColumns(db: SQLiteDatabase) {
        // Unlike the CREATE above, these ALTER statements have no existence guard, so each one
        // throws if its column is already there.
        db.execSQL("ALTER TABLE notification ADD COLUMN reply_selected BOOLEAN default 0;")
        db.execSQL("ALTER TABLE notification ADD COLUMN last_request_time BOOLEAN default 0;")
        db.execSQL("ALTER TABLE notification ADD COLUMN request_executed_counter BOOLEAN default 0;")
    }
}
