/*
 * Creates profile_data with an autoincrement _id, birthdate as BIGINT, and the phone-verified flag
 * as SMALLINT; it is skipped if the table exists.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From117To118 implements Migration {
	@Override
	public void migrate(SQLiteDatabase db) throws SQLException {
		String sql= "CREATE TABLE IF NOT EXISTS `profile_data` (`avatar` VARCHAR , `birthdate` BIGINT , " +
				"`email` VARCHAR , `_id` INTEGER PRIMARY KEY AUTOINCREMENT , `is_phone_verified` SMALLINT , " +
				"`name` VARCHAR , `phone` VARCHAR , `surname` VARCHAR )";
		db.execSQL(sql);
	}
}
