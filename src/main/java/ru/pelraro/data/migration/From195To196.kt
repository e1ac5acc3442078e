/*
 * Upgrades to 196: adds meta_taxi to mail_message_content, where existing rows read an empty
 * string, then creates the address table, which holds latitude and longitude as text next to
 * msg_id.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

class From195To196 : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        database.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `meta_taxi` VARCHAR default ''")

        createAddressTable(database)
    }

    private fun createAddressTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `address` " +
                "(`account` VARCHAR , " +
                "`latitude` VARCHAR , " +
                "`longitude` VARCHAR , " +
                "`msg_id` VARCHAR , " +
                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT) ")
    }
}
