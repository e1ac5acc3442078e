/*
 * Adds a VARCHAR `_id_error_status` column to send_message_persist_parameters; ALTER TABLE throws
 * if that column already exists.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From143To144 implements Migration
{

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException
	{
		database.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN `_id_error_status` VARCHAR default `DEFAULT`;");

	}

}
