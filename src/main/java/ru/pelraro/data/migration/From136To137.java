/*
 * Adds a sending_error_message column to send_message_persist_parameters; existing rows take the
 * default written in the statement.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From136To137 implements Migration {
	@Override
	public void migrate(SQLiteDatabase database) throws SQLException {
		database.execSQL("ALTER TABLE `send_message_persist_parameters` ADD COLUMN `sending_error_message` VARCHAR default ``;");
	}
}
