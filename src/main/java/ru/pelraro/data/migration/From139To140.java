/*
 * Creates the ads_parameters table; without IF NOT EXISTS this throws if the table already exists,
 * and _id is a plain integer primary key.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From139To140 implements Migration {
	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		db.execSQL("CREATE TABLE ads_parameters ("
				+ "`_id` INTEGER PRIMARY KEY,"
				+ "`last_refresh` BIGINT,"
				+ "`segment` VARCHAR,"
				+ "`ttl` BIGINT);");
	}
}
