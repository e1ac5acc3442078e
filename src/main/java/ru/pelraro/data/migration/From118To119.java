/*
 * Adds check_facebook_installed to configuration with default 1, so existing rows read as enabled.
 */
package ru.pelraro.data.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class From118To119 implements Migration {
	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		String sql = "ALTER TABLE configuration ADD COLUMN check_facebook_installed BOOLEAN default 1;";
		db.execSQL(sql);
	}
}
