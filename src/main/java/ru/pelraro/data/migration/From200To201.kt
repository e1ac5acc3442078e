/*
 * Adds content_length to mails_attachments and fills it on every existing row from
 * original_body_len, so those rows are not left null.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

class From200To201 : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        database.execSQL("ALTER TABLE `mails_attachments` ADD COLUMN `content_length` INTEGER;")
        database.execSQL("UPDATE `mails_attachments` SET `content_length` = `original_body_len`;")
    }
}
