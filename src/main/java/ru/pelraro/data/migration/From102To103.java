/*
 * Adds an integer settings_synced column to accounts, with existing and new rows defaulting to 0.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From102To103 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		String sql = "ALTER TABLE `accounts` ADD COLUMN `settings_synced` INTEGER DEFAULT 0";
		db.execSQL(sql);
	}
}
