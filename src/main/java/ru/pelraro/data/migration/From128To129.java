/*
 * Adds a use_new_send_api column to configuration, which existing rows read as 0.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From128To129 implements Migration {

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		database.execSQL("ALTER TABLE configuration ADD COLUMN use_new_send_api BOOLEAN default 0;");
	}
}
