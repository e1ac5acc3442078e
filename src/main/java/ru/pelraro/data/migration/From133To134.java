/*
 * Adds a nullable transaction_category column to mail_message and to mail_thread_representation;
 * the second ALTER runs only if the first succeeds.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From133To134 implements Migration {

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		database.execSQL("ALTER TABLE mail_message ADD COLUMN transaction_category VARCHAR;");
		database.execSQL("ALTER TABLE mail_thread_representation ADD COLUMN transaction_category VARCHAR;");
	}
}
