/*
 * Upgrades the schema to 195 by creating delete_action, karma_whitelist and karma_unsubscribe_info
 * in that order. Each CREATE uses IF NOT EXISTS, so a table that is already present is kept as it
 * is, with its existing columns, instead of raising an error.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

class From194To195 : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        createDeleteActionTable(database)
        createKarmaWhitelistTable(database)
        createKarmaUnsubscribeInfoTable(database)
    }

    private fun createDeleteActionTable(db: SQLiteDatabase) {
        // The UNIQUE pair makes a second row for the same account and mail fail, unless the insert
        // names a conflict policy.
        db.execSQL("CREATE TABLE IF NOT EXISTS `delete_action` " +
                "(`account` VARCHAR NOT NULL , " +
                "`delete_date` BIGINT NOT NULL , " +
                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`mail` VARCHAR NOT NULL , " +
                "`sender` VARCHAR NOT NULL , " +
                "`weight` INTEGER NOT NULL , " +
                "UNIQUE (`account`,`mail`) ) ")
    }

    private fun createKarmaWhitelistTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `karma_whitelist` " +
                "(`account` VARCHAR NOT NULL , " +
                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "`sender` VARCHAR NOT NULL ) ")
    }

    private fun createKarmaUnsubscribeInfoTable(db: SQLiteDatabase) {
        // Here the key column is `id`, not `_id`, and no column is declared NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `karma_unsubscribe_info` " +
                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`sender` VARCHAR , " +
                "`account` VARCHAR , " +
                "`message_id` VARCHAR ) ")
    }
}
