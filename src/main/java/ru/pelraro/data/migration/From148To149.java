/*
 * Creates the recent_search table if absent, with an autoincrement id, a required search_text, and
 * optional search_type and integer search_date columns.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From148To149 implements Migration
{
	@Override
	public void migrate(SQLiteDatabase database) throws SQLException
	{
		database.execSQL("CREATE TABLE IF NOT EXISTS `recent_search` (`id` INTEGER PRIMARY KEY AUTOINCREMENT "
				+ ", `search_text` VARCHAR NOT NULL"
				+ ", `search_type` VARCHAR"
				+ ", `search_date` INTEGER"
				+ ")");
	}
}
