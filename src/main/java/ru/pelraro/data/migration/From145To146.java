/*
 * Adds a nullable dkim text column to mail_message_content; rows present before the upgrade hold
 * NULL.
 */
package ru.pelraro.data.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From145To146 implements Migration
{

	@Override
	public void migrate(SQLiteDatabase database) throws SQLException
	{
		database.execSQL("ALTER TABLE mail_message_content ADD COLUMN dkim VARCHAR;");
	}

}
