/*
 * Adds a meta TEXT column to mail_message_content; with no default given, existing rows hold NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From103To104 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		String sql = "ALTER TABLE `mail_message_content` ADD COLUMN `meta` TEXT;";
		db.execSQL(sql);
	}

}
