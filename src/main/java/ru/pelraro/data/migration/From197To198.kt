/*
 * Rewrites the sender column of karma_whitelist, delete_action and karma_unsubscribe_info to the
 * e-mail address that ParsedAddress extracts from each value. Each table is read in full into a
 * map of distinct values before any UPDATE runs, so rows that share a sender change together.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

import ru.pelraro.logic.content.ParsedAddress

/**
 * Replaces the stored sender values with their parsed e-mail addresses.
 */
class From197To198 : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        normalizeSenderColumn(database, "karma_whitelist", "sender")
        normalizeSenderColumn(database, "delete_action", "sender")
        normalizeSenderColumn(database, "karma_unsubscribe_info", "sender")
    }

    private fun normalizeSenderColumn(db: SQLiteDatabase, tableName: String, columnName: String) {
        val cursor = db.rawQuery("SELECT $columnName FROM `$tableName`;", null)
        if (cursor.count > 0) {
            cursor.moveToFirst()

            val senders = linkedMapOf<String, String>()

            while (!cursor.isAfterLast) {
                val sender = cursor.getString(cursor.getColumnIndex(columnName))
                val parsedSender = ParsedAddress(sender).email

                senders[sender] = parsedSender

                cursor.moveToNext()
            }

            for ((key, value) in senders) {
                db.execSQL("UPDATE `$tableName` SET `$columnName` = ? where `$columnName` = ?;", arrayOf(value, key))
            }
        }
        cursor.close()
    }
}
