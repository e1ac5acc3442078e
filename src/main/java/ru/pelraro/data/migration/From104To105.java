/*
 * Adds light_mode_enabled to configuration with default 0, so existing rows read as disabled.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From104To105 implements Migration {

	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		String sql = "ALTER TABLE configuration ADD COLUMN light_mode_enabled BOOLEAN default 0;";
		db.execSQL(sql);
	}

}
