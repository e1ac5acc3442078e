/*
 * Adds meta_taxi to mail_message_content only if it is absent; the check uses a LIMIT 0 query,
 * which returns no rows but still reports the column names.
 */
package ru.pelraro.data.migration

import android.database.sqlite.SQLiteDatabase
import java.sql.SQLException

class From198To199 : Migration {
    @Throws(SQLException::class)
    override fun migrate(database: SQLiteDatabase) {
        val cursor = database.rawQuery("select * from `mail_message_content` limit 0", emptyArray())
        val hasColumn = cursor.columnNames.contains("meta_taxi")
        cursor.close()

        if (!hasColumn) {
            database.execSQL("ALTER TABLE `mail_message_content` ADD COLUMN `meta_taxi` VARCHAR default ''")
        }
    }
}
